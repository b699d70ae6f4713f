/*
 * Turns NFS-e parameter objects into single-line XML strings by validating them, rendering a
 * classpath Velocity template with them and then squeezing out whitespace. The constructor sets up
 * the process-wide Velocity engine that both gerar overloads use. Each overload runs its validator
 * before any template is loaded, then takes the same render-and-compact path.
 */
package br.com.rentetix.nfse.geracaoxml;

import br.com.rentetix.nfse.parametros.ParametrosAutorizacao;
import br.com.rentetix.nfse.parametros.ParametrosConsultaSituacaoLote;
import br.com.rentetix.notasfiscais.utilitarios.TemplateUtils;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.geracaoxml.ExtendedClasspathResourceLoader;

import java.io.StringWriter;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class GeradorXml {

	private final ValidadorParametrosAutorizacao validadorParametrosAutorizacao;
	private final ValidadorParametrosConsultaSituacaoLote validadorParametrosConsultaSituacaoLote;

	public GeradorXml() {
		// This changes the default locale for the whole JVM, not just this class, so default
		// number formatting uses a dot as the decimal separator.
		Locale.setDefault(Locale.US);
		Velocity.setProperty("resource.loader", "templateLoader");
		// Values inserted through template references are XML-escaped, so characters such as & or
		// < in parameter fields cannot break the document structure.
		Velocity.setProperty("eventhandler.referenceinsertion.class", "org.apache.velocity.app.event.implement.EscapeXmlReference");
		Velocity.setProperty("templateLoader.resource.loader.class", ExtendedClasspathResourceLoader.class.getName());
		Velocity.setProperty("templateLoader.resource.loader.path", "/templates/");
		// All properties must be set before init, since they configure the shared static engine.
		Velocity.init();
		validadorParametrosAutorizacao = new ValidadorParametrosAutorizacao();
		validadorParametrosConsultaSituacaoLote = new ValidadorParametrosConsultaSituacaoLote();
	}

	public String gerar(ParametrosAutorizacao parametrosAutorizacao) {
		validadorParametrosAutorizacao.validar(parametrosAutorizacao);

		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("nfseAutorizacao", parametrosAutorizacao);
		velocityContext.put("stringUtils", StringUtils.class);
		velocityContext.put("utils", new TemplateUtils(parametrosAutorizacao.getEstado(), null));

		try {
			Template template = Velocity.getTemplate("nfse/nfse.vm", "UTF-8");
			StringWriter output = new StringWriter();
			template.merge(velocityContext, output);
			return removerQuebraLinha(output.toString());
		} catch (Exception e) {
			// Any rendering failure, including a missing template, becomes a validation exception
			// whose detail is the original message.
			throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
		}
	}

	/**
	 * Example: "<a>\n\t<b>x</b>\n</a>" loses its tab, the newlines become spaces giving "<a>
	 * <b>x</b> </a>", and the tag-adjacent space rules yield "<a><b>x</b></a>". One leading or
	 * trailing space inside text values is also dropped.
	 */
	private String removerQuebraLinha(String xml) {
		return xml.replaceAll("\\t+", "")
				.replaceAll("\\r\\n|\\r|\\n", " ")
				.replaceAll(">\\s", ">")
				.replaceAll("\\s<", "<")
				.replaceAll(">\\s+<", "><");
	}

	public String gerar(ParametrosConsultaSituacaoLote parametrosConsultaSituacaoLote) {
		validadorParametrosConsultaSituacaoLote.validar(parametrosConsultaSituacaoLote);

		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("nfseConsultaSituacaoLote", parametrosConsultaSituacaoLote);
		velocityContext.put("utils", new TemplateUtils(parametrosConsultaSituacaoLote.getEstado(), 0));

		try {
			Template template = Velocity.getTemplate("nfse/consulta_situacao_lote.vm", "UTF-8");
			StringWriter output = new StringWriter();
			template.merge(velocityContext, output);
			return removerQuebraLinha(output.toString());
		} catch (Exception e) {
			throw new ValidacaoParametrosException(TiposValidacao.ERRO_GERACAO_XML, e.getMessage());
		}
	}
}
