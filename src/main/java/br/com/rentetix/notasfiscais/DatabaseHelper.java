/*
 * Looks up web-service URLs in an SQLite database that is bundled as a classpath resource. Each
 * instance opens one connection in its constructor and keeps it for every lookup. getUrlWebService
 * picks the authority type from the document model and the service code, then queries
 * urls_webservices with four or five bound filters. It returns the first URL found; if none is
 * found, it logs the filters and throws.
 */
package br.com.rentetix.notasfiscais;

import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.parametros.TiposSefaz;
import br.com.rentetix.notasfiscais.parametros.TiposServicos;
import br.com.rentetix.shared.parametros.ParametrosServicoInterface;
import br.com.rentetix.shared.parametros.TiposServicosInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseHelper {

    private Logger log = LoggerFactory.getLogger(DatabaseHelper.class);
    private Connection conn;

    public DatabaseHelper() {
        try {
            // Loading the driver class registers it with DriverManager, so the jdbc:sqlite URL can
            // be resolved; the database is read through the classpath resource URL, not a file
            // path.
            Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite::resource:"
                    + getClass().getResource("/databases/banco_dados.sqlite"));
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("Erro ao inicilizar o banco de dados: " + ex.getMessage(), ex);
        }
    }

    public String getUrlWebService(ParametrosServicoInterface parametrosServicoInterface)
            throws SQLException {

        return getUrlWebService(parametrosServicoInterface, parametrosServicoInterface.getTipoServico());
    }

    public String getUrlWebService(ParametrosServicoInterface parametrosServicoInterface,
                                   TiposServicosInterface tipoServicoInterface)
            throws SQLException {

        // The default comes from the parameters, and the chain below overrides it with the first
        // match winning: NFSE always gets PROPRIO, even for a DF-e query; then CONSULTA_DFE gets
        // SVRS; then QR-code services of any model except MDFE get PROPRIO. Example: NFCE with
        // QRCODE ends as PROPRIO and is matched by state.
        TiposSefaz tipoSefaz = parametrosServicoInterface.getTipoSefaz();

        if (parametrosServicoInterface.getModeloNotaFiscal() == ModelosNotaFiscal.NFSE) {
            tipoSefaz = TiposSefaz.PROPRIO;
        } else if (tipoServicoInterface.getCodigoOperacao() == TiposServicos.CONSULTA_DFE.getCodigoOperacao()) {
            tipoSefaz = TiposSefaz.SVRS;
        } else if (parametrosServicoInterface.getModeloNotaFiscal() != ModelosNotaFiscal.MDFE &&
                (tipoServicoInterface.getCodigoOperacao() == TiposServicos.QRCODE.getCodigoOperacao() ||
                tipoServicoInterface.getCodigoOperacao() == TiposServicos.QRCODE_CONSULTA.getCodigoOperacao())) {
            tipoSefaz = TiposSefaz.PROPRIO;
        }

        // PROPRIO rows are stored per state and filtered by IBGE code, while every other authority
        // type matches only rows whose ESTADO_IBGE is null.
        PreparedStatement preparedStatement = this.conn.prepareStatement(
                "SELECT URL " +
                        "FROM urls_webservices " +
                        "WHERE MODELO_NOTA_FISCAL = ? " +
                        "  AND AMBIENTE = ? " +
                        "  AND TIPO_SEFAZ = ? " +
                        "  AND SERVICO = ? " +
                        (tipoSefaz == TiposSefaz.PROPRIO ? "  AND ESTADO_IBGE = ? " : "  AND ESTADO_IBGE IS NULL "));

        preparedStatement.setString(1, parametrosServicoInterface.getModeloNotaFiscal().getValor());
        preparedStatement.setInt(2, parametrosServicoInterface.getAmbiente().getValor());
        preparedStatement.setInt(3, tipoSefaz.getValor());
        preparedStatement.setInt(4, tipoServicoInterface.getCodigoOperacao());

        // The state is bound only when the PROPRIO clause added the fifth placeholder, which keeps
        // the bindings equal to the statement's placeholder count.
        if (tipoSefaz == TiposSefaz.PROPRIO) {
            preparedStatement.setInt(5, parametrosServicoInterface.getEstado().getCodigoIBGE());
        }

        // Closing the statement and the result set happens on leaving the block. Only the first
        // row is read, and with no ORDER BY the SQL does not fix which row that is when several
        // match.
        try (PreparedStatement statement = preparedStatement;
             ResultSet resultSet = statement.executeQuery()) {
            if (resultSet.next()) {
                return resultSet.getString("URL");
            }
        }

        // This is reached only when no row matched; the logged filters show which combination is
        // missing from the table.
        List<String> parametros = new ArrayList<>();
        parametros.add("MODELO_NOTA_FISCAL: " + parametrosServicoInterface.getModeloNotaFiscal().getValor());
        parametros.add("AMBIENTE: " + parametrosServicoInterface.getAmbiente().getValor());
        parametros.add("TIPO_SEFAZ: " + tipoSefaz.getValor());
        parametros.add("SERVICO: " + tipoServicoInterface.getCodigoOperacao());

        if (tipoSefaz == TiposSefaz.PROPRIO) {
            if (parametrosServicoInterface.getModeloNotaFiscal() == ModelosNotaFiscal.NFCE &&
                    parametrosServicoInterface.getEstado() == Estados.SC) {
                parametros.add("ESTADO_IBGE: " + Estados.AM.getCodigoIBGE());
            } else {
                parametros.add("ESTADO_IBGE: " + parametrosServicoInterface.getEstado().getCodigoIBGE());
            }
        }

        log.error(String.join("; ", parametros));

        throw new RuntimeException("Serviço não disponível para o estado (2)");
    }
}
