/*
 * Turns each MDF-e request parameter object into a single-line XML string by rendering a Velocity
 * template. Every gerar overload follows the same path: run the matching validator, put the
 * parameters and a TemplateUtils built from their state and municipality into a fresh
 * VelocityContext, merge a template under manifesto_documento_fiscal/, then strip layout
 * whitespace with removerQuebraLinha. The constructor must run first, because it configures and
 * initialises the static Velocity engine that every overload reads templates from. The validators
 * are created once per instance and reused across calls.
 */
package br.com.rentetix.manifestosDocumentosFiscais.geracaoxml;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosCancelamento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsulta;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosConsultaRecibo;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosEncerramento;
import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosStatusServico;
import br.com.rentetix.manifestosDocumentosFiscais.validacao.ValidadorParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.validacao.ValidadorParametrosConsulta;
import br.com.rentetix.manifestosDocumentosFiscais.validacao.ValidadorParametrosConsultaNaoEncerrados;
import br.com.rentetix.manifestosDocumentosFiscais.validacao.ValidadorParametrosConsultaRecibo;
import br.com.rentetix.manifestosDocumentosFiscais.validacao.ValidadorParametrosEncerramento;
import br.com.rentetix.notasfiscais.utilitarios.TemplateUtils;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.geracaoxml.ExtendedClasspathResourceLoader;
import br.com.rentetix.shared.validacao.ValidadorParametrosCancelamento;

import java.io.StringWriter;
import java.util.Locale;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class GeradorXml {

    /**
     * One validator per request type except status service; gerar(ParametrosStatusServico) has
     * none and skips validation.
     */
    private final ValidadorParametrosEncerramento validadorParametrosEncerramento;
    private final ValidadorParametrosAutorizacao validadorParametrosAutorizacao;
    private final ValidadorParametrosCancelamento validadorParametrosCancelamento;
    private final ValidadorParametrosConsultaNaoEncerrados validadorParametrosConsultaNaoEncerrados;
    private final ValidadorParametrosConsulta validadorParametrosConsulta;
    private final ValidadorParametrosConsultaRecibo validadorParametrosConsultaRecibo;

    /**
     * Configures the process-wide Velocity singleton, not per-instance state, so every GeradorXml
     * shares the same engine settings.
     */
    public GeradorXml() {
        // Changes the JVM default locale for the whole process, so locale-sensitive formatting
        // anywhere follows US rules once any instance is built, e.g. String.format("%.2f", 1.5)
        // gives "1.50" rather than "1,50".
        Locale.setDefault(Locale.US);

        // Registers one resource loader named templateLoader; its class and path are set below
        // under that same prefix, so the names must match.
        Velocity.setProperty("resource.loader", "templateLoader");
        // This handler XML-escapes every value inserted through a template reference, so a
        // parameter holding '<' or '&' is written as an entity instead of breaking the document.
        Velocity.setProperty("eventhandler.referenceinsertion.class",
            "org.apache.velocity.app.event.implement.EscapeXmlReference");
        Velocity.setProperty("templateLoader.resource.loader.class", ExtendedClasspathResourceLoader.class.getName());
        // Template names passed to getTemplate below, such as
        // manifesto_documento_fiscal/consulta.vm, are looked up by that loader with this path
        // setting.
        Velocity.setProperty("templateLoader.resource.loader.path", "/templates/");

        // Must follow the setProperty calls, because the engine takes its configuration when it
        // initialises.
        Velocity.init();

        this.validadorParametrosEncerramento = new ValidadorParametrosEncerramento();
        this.validadorParametrosAutorizacao = new ValidadorParametrosAutorizacao();
        this.validadorParametrosCancelamento = new ValidadorParametrosCancelamento();
        this.validadorParametrosConsultaNaoEncerrados = new ValidadorParametrosConsultaNaoEncerrados();
        this.validadorParametrosConsulta = new ValidadorParametrosConsulta();
        this.validadorParametrosConsultaRecibo = new ValidadorParametrosConsultaRecibo();
    }

    /**
     * Validation runs before anything else and its exception, if any, propagates unchanged; only
     * failures inside the try are turned into ERRO_GERACAO_XML.
     */
    public String gerar(ParametrosAutorizacao autorizacao) {
        validadorParametrosAutorizacao.validar(autorizacao);

        VelocityContext context = new VelocityContext();

        context.put("mdfeAutorizacao", autorizacao);
        // Range, StringUtils and BooleanUtils go in as Class objects so the template can call
        // their static methods; EmailValidator goes in as its shared instance.
        context.put("range", Range.class);
        context.put("stringUtils", StringUtils.class);
        context.put("booleanUtils", BooleanUtils.class);
        context.put("emailValidator", EmailValidator.getInstance());
        // Built outside the try from the emitter's address, so if the manifesto, emitente,
        // endereco or municipio is still null after validation, a NullPointerException escapes
        // instead of ValidacaoParametrosException.
        context.put("utils",
            new TemplateUtils(autorizacao.getManifestoDocumentoFiscal().getEmitente().getEndereco().getEstado(),
                autorizacao.getManifestoDocumentoFiscal().getEmitente().getEndereco().getMunicipio().getCodigo()));

        try {
            // Templates are read as UTF-8; a missing or unparsable template, or an error while
            // merging, lands in the catch below.
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/manifesto_documento_fiscal.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            // Only the cause's message is passed on; the caught exception itself is not handed to
            // ValidacaoParametrosException.
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }

    /**
     * Collapses template output to one line: tabs are deleted everywhere, each CRLF, CR or LF
     * becomes one space, one whitespace after '>' and before '<' is dropped, then any longer run
     * between tags. Example: "<a>\n\t\t<b> x </b>\n</a>" loses its tabs to "<a>\n<b> x
     * </b>\n</a>", becomes "<a> <b> x </b> </a>", then "<a><b>x </b></a>", then "<a><b>x</b></a>".
     * Tabs and edge spaces inside element text go too.
     */
    private String removerQuebraLinha(String xml) {
        return xml.replaceAll("\\t+", "")
            .replaceAll("\\r\\n|\\r|\\n", " ")
            .replaceAll(">\\s", ">")
            .replaceAll("\\s<", "<")
            .replaceAll(">\\s+<", "><");
    }

    public String gerar(ParametrosEncerramento encerramento) {
        validadorParametrosEncerramento.validar(encerramento);

        VelocityContext context = new VelocityContext();

        context.put("mdfeEncerramento", encerramento);
        // Encerramento passes 0 as the municipality, status service passes null, and the other
        // overloads use the parameters' own municipio.
        context.put("utils", new TemplateUtils(encerramento.getEstado(), 0));

        try {
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/encerramento.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }

    public String gerar(ParametrosCancelamento cancelamento) {
        validadorParametrosCancelamento.validar(cancelamento);

        VelocityContext context = new VelocityContext();

        context.put("mdfeCancelamento", cancelamento);
        context.put("utils", new TemplateUtils(cancelamento.getEstado(), cancelamento.getMunicipio()));

        try {
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/cancelamento.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }

    public String gerar(ParametrosConsultaNaoEncerrados encerrados) {
        validadorParametrosConsultaNaoEncerrados.validar(encerrados);

        VelocityContext context = new VelocityContext();

        context.put("mdfeConsultaNaoEncerrados", encerrados);
        context.put("utils", new TemplateUtils(encerrados.getEstado(), encerrados.getMunicipio()));

        try {
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/consulta_nao_encerrados.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }

    /**
     * No validator runs for status requests, so nothing is checked before rendering and a null
     * servico fails at getEstado() with a NullPointerException outside the try.
     */
    public String gerar(ParametrosStatusServico servico) {
        VelocityContext context = new VelocityContext();

        context.put("mdfeStatusServico", servico);
        // Only the state is supplied; the municipality argument is null.
        context.put("utils", new TemplateUtils(servico.getEstado(), null));

        try {
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/status_servico.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }

    public String gerar(ParametrosConsulta consulta) {
        validadorParametrosConsulta.validar(consulta);

        VelocityContext context = new VelocityContext();

        // The template sees the parameters only through this context key, so each overload uses
        // its own key, and renaming one means changing the matching .vm file as well.
        context.put("mdfeConsulta", consulta);
        context.put("utils", new TemplateUtils(consulta.getEstado(), consulta.getMunicipio()));

        try {
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/consulta.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }

    public String gerar(ParametrosConsultaRecibo recibo) {
        validadorParametrosConsultaRecibo.validar(recibo);

        VelocityContext context = new VelocityContext();

        context.put("mdfeConsultaRecibo", recibo);
        context.put("utils", new TemplateUtils(recibo.getEstado(), recibo.getMunicipio()));

        try {
            Template template = Velocity.getTemplate("manifesto_documento_fiscal/consulta_recibo.vm",
                "UTF-8");

            StringWriter writer = new StringWriter();
            template.merge(context, writer);

            return removerQuebraLinha(writer.toString());
        } catch (Exception e) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
        }
    }
}
