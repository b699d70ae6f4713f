/*
 * Turns parameter objects for authorization, number voiding, correction letter, cancellation and
 * DF-e query into XML by rendering Velocity templates. The constructor configures and initializes
 * the static Velocity engine and creates one validator per document kind. Each gerar overload
 * validates its input, fills a context with the parameters and a TemplateUtils, merges its
 * template from /templates/ and flattens the whitespace of the result. Rendering errors are
 * rethrown as ValidacaoParametrosException of type ERRO_GERACAO_XML.
 */
package br.com.rentetix.notasfiscais.geracaoxml;

import br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.parametros.ParametrosCancelamento;
import br.com.rentetix.notasfiscais.parametros.ParametrosCartaCorrecao;
import br.com.rentetix.notasfiscais.parametros.ParametrosConsultaDFe;
import br.com.rentetix.notasfiscais.parametros.ParametrosInutilizacao;
import br.com.rentetix.notasfiscais.utilitarios.TemplateUtils;
import br.com.rentetix.notasfiscais.validacao.ValidadorParametrosAutorizacao;
import br.com.rentetix.notasfiscais.validacao.ValidadorParametrosCartaCorrecao;
import br.com.rentetix.notasfiscais.validacao.ValidadorParametrosConsultaDFe;
import br.com.rentetix.notasfiscais.validacao.ValidadorParametrosInutilizacao;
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

    private final ValidadorParametrosInutilizacao validadorParametrosInutilizacao;
    private final ValidadorParametrosAutorizacao validadorParametrosAutorizacao;
    private final ValidadorParametrosCartaCorrecao validadorParametrosCartaCorrecao;
    private final ValidadorParametrosCancelamento validadorParametrosCancelamento;
    private final ValidadorParametrosConsultaDFe validadorParametrosConsultaDFe;

    public GeradorXml() {
        // This changes the default locale for the whole JVM, not just this object, so
        // locale-sensitive formatting uses a dot as the decimal separator.
        Locale.setDefault(Locale.US);
        // These properties go to the static Velocity singleton shared by every instance, and they
        // must be set before Velocity.init for the engine to use them.
        Velocity.setProperty("resource.loader", "templateLoader");
        // Every inserted reference has its XML special characters escaped, so a value like A&B
        // renders as A&amp;B.
        Velocity.setProperty("eventhandler.referenceinsertion.class",
                "org.apache.velocity.app.event.implement.EscapeXmlReference");
        Velocity.setProperty("templateLoader.resource.loader.class",
                ExtendedClasspathResourceLoader.class.getName());
        // Template names passed to getTemplate are resolved under this classpath folder.
        Velocity.setProperty("templateLoader.resource.loader.path", "/templates/");
        Velocity.init();

        this.validadorParametrosInutilizacao = new ValidadorParametrosInutilizacao();
        this.validadorParametrosAutorizacao = new ValidadorParametrosAutorizacao();
        this.validadorParametrosCartaCorrecao = new ValidadorParametrosCartaCorrecao();
        this.validadorParametrosCancelamento = new ValidadorParametrosCancelamento();
        this.validadorParametrosConsultaDFe = new ValidadorParametrosConsultaDFe();
    }

    public String gerar(ParametrosAutorizacao parametrosAutorizacao) {
        // Validation runs before any context or template work.
        validadorParametrosAutorizacao.validar(parametrosAutorizacao);

        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("parametrosAutorizacao", parametrosAutorizacao);
        // Classes rather than instances are exposed so that templates can call their static
        // methods.
        velocityContext.put("range", Range.class);
        velocityContext.put("stringUtils", StringUtils.class);
        velocityContext.put("booleanUtils", BooleanUtils.class);
        velocityContext.put("emailValidator", EmailValidator.getInstance());
        // Built from the emitter's state and municipality code.
        velocityContext.put("utils",
                new TemplateUtils(
                        parametrosAutorizacao.getNotaFiscal().getEmitente().getEndereco().getEstado(),
                        parametrosAutorizacao.getNotaFiscal().getEmitente().getEndereco().getMunicipio().getCodigo()));

        try {
            Template template = Velocity.getTemplate("nota_fiscal/nota_fiscal.vm", "UTF-8");
            StringWriter stringWriter = new StringWriter();
            template.merge(velocityContext, stringWriter);

            return removerQuebraLinha(stringWriter.toString());
        } catch (Exception ex) {
            // Any rendering failure, including a missing template, becomes a validation exception
            // that carries only the original message.
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, ex.getMessage());
        }
    }

    /**
     * Strips tabs, turns each line break into a space, drops one whitespace after each '>' and
     * before each '<', and finally collapses any remaining run between tags. Example: <a>,
     * newline, tab, <b> x </b>, newline, </a> becomes "<a> <b> x </b> </a>" after the first two
     * steps and "<a><b>x</b></a>" at the end. Spaces touching a tag inside text content are
     * therefore trimmed too.
     */
    private String removerQuebraLinha(String texto) {
        return texto
                .replaceAll("\\t+", "")
                .replaceAll("\\r\\n|\\r|\\n", " ")
                .replaceAll(">\\s", ">")
                .replaceAll("\\s<", "<")
                .replaceAll(">\\s+<", "><");
    }

    public String gerar(ParametrosInutilizacao parametrosInutilizacao) {
        validadorParametrosInutilizacao.validar(parametrosInutilizacao);

        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("parametrosInutilizacao", parametrosInutilizacao);
        // Voiding carries no municipality, so TemplateUtils gets 0 for it.
        velocityContext.put("utils", new TemplateUtils(parametrosInutilizacao.getEstado(), 0));

        try {
            Template template = Velocity.getTemplate("inutilizacao.vm", "UTF-8");
            StringWriter stringWriter = new StringWriter();
            template.merge(velocityContext, stringWriter);

            return removerQuebraLinha(stringWriter.toString());
        } catch (Exception ex) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, ex.getMessage());
        }
    }

    public String gerar(ParametrosCartaCorrecao parametrosCartaCorrecao) {
        validadorParametrosCartaCorrecao.validar(parametrosCartaCorrecao);

        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("parametrosCartaCorrecao", parametrosCartaCorrecao);
        // Correction letter and cancellation supply their own municipality code from the
        // parameters.
        velocityContext.put("utils", new TemplateUtils(parametrosCartaCorrecao.getEstado(),
                parametrosCartaCorrecao.getMunicipio()));

        try {
            Template template = Velocity.getTemplate("carta_correcao.vm", "UTF-8");
            StringWriter stringWriter = new StringWriter();
            template.merge(velocityContext, stringWriter);

            return removerQuebraLinha(stringWriter.toString());
        } catch (Exception ex) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, ex.getMessage());
        }
    }

    public String gerar(ParametrosCancelamento parametrosCancelamento) {
        validadorParametrosCancelamento.validar(parametrosCancelamento);

        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("parametrosCancelamento", parametrosCancelamento);
        velocityContext.put("utils", new TemplateUtils(parametrosCancelamento.getEstado(),
                parametrosCancelamento.getMunicipio()));

        try {
            Template template = Velocity.getTemplate("cancelamento.vm", "UTF-8");
            StringWriter stringWriter = new StringWriter();
            template.merge(velocityContext, stringWriter);

            return removerQuebraLinha(stringWriter.toString());
        } catch (Exception ex) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, ex.getMessage());
        }
    }

    public String gerar(ParametrosConsultaDFe parametrosConsultaDFe) {
        validadorParametrosConsultaDFe.validar(parametrosConsultaDFe);

        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("parametrosConsultaDFe", parametrosConsultaDFe);
        // A DF-e query has no municipality either, so 0 is passed as in voiding.
        velocityContext.put("utils", new TemplateUtils(parametrosConsultaDFe.getEstado(), 0));

        try {
            Template template = Velocity.getTemplate("consultadfe.vm", "UTF-8");
            StringWriter stringWriter = new StringWriter();
            template.merge(velocityContext, stringWriter);

            return removerQuebraLinha(stringWriter.toString());
        } catch (Exception ex) {
            throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, ex.getMessage());
        }
    }
}
