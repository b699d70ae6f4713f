package com.soldanex.orders.componentes.rest;

public interface RestCallback<T> {

  /** Método chamado se houve erro no processamento */
  void onFailure(int httpStatus, String conteudoResposta);

  /**
   * Receives the deserialized body, which Gson returns as null for an empty 200 response.
   */
  void onSuccess(T result);
}
