package com.calletro.genericapp.androidTv.models;

import com.calletro.model.APModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of one TV row, with the row title and the model the row was built from.
 */
public class CardRow {

    private String title;
    private List<Card> cards = new ArrayList<>();
    private APModel apModel;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public APModel getApModel() {
        return apModel;
    }

    public void setApModel(APModel apModel) {
        this.apModel = apModel;
    }
}
