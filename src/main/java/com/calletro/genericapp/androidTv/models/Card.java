package com.calletro.genericapp.androidTv.models;

import com.calletro.model.APModel;
import com.calletro.model.APVodItem;

/**
 * One card of a TV row: the texts and images shown for a model, and what a click on it does.
 */
public class Card {

    /**
     * What a click on the card opens: a VOD item plays, any other model opens its Zapp screen.
     */
    public enum Type {
        ZAPP_SCREEN,
        PLAYER
    }

    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String complementaryImageUrl;
    private APModel dataModel;
    private Type type;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The second image of the card, which hero rows show instead of the regular one.
     */
    public String getComplementaryImageUrl() {
        return complementaryImageUrl;
    }

    public void setComplementaryImageUrl(String complementaryImageUrl) {
        this.complementaryImageUrl = complementaryImageUrl;
    }

    public APModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(APModel dataModel) {
        this.dataModel = dataModel;
    }

    public Type getType() {
        return type;
    }

    /**
     * Sets the type from the card's model: PLAYER for a VOD item, ZAPP_SCREEN otherwise.
     */
    public void setType(APModel apModel) {
        this.type = (apModel instanceof APVodItem) ? Type.PLAYER : Type.ZAPP_SCREEN;
    }

    @Override
    public String toString() {
        return "Card{id=" + id + ", title=" + title + ", type=" + type + "}";
    }
}
