package com.soldanex.orders.atendimentos;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * INFORMACOES_ADICIONAIS de um pagamento: lido de um objeto JSON ou de um texto com o JSON
 * (como vem da coluna do banco); texto vazio vale null. Gravado como objeto.
 */
public class InformacoesAdicionaisAdapter extends TypeAdapter<BNPagamentoInformacoesAdicionais> {
    /**
     * A plain Gson without this adapter, so the nested serialization reads the fields directly
     * instead of coming back here.
     */
    private final Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, BNPagamentoInformacoesAdicionais value) throws IOException {
        gson.toJson(value, BNPagamentoInformacoesAdicionais.class, out);
    }

    @Override
    public BNPagamentoInformacoesAdicionais read(JsonReader in) throws IOException {
        // Three shapes are accepted: JSON null, a string holding JSON (blank means null), or an
        // object read in place.
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            String texto = in.nextString().trim();
            return texto.isEmpty() ? null : gson.fromJson(texto, BNPagamentoInformacoesAdicionais.class);
        }
        return gson.fromJson(in, BNPagamentoInformacoesAdicionais.class);
    }
}
