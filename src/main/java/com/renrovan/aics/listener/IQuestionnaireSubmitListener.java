package com.renrovan.aics.listener;

/** Told when a questionnaire submit got an answer from the server. */
public interface IQuestionnaireSubmitListener {
    void onResult(boolean submitted);
}
