/*
 * Turns a content model into a CardRow for a TV browse screen. fromAPModel picks the model's
 * children according to its kind and wraps each in a Card through createBaseCard. It returns a row
 * titled with the model's name that also keeps the model itself. A model of any other kind yields
 * a row with no cards, and a null model also gets a null title.
 */
package com.calletro.genericapp.androidTv.models.parser;

import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.model.interfaces.Collectable;

import java.util.ArrayList;
import java.util.List;

public class CardsParser {

    /**
     * A collection contributes its results. A category contributes its child categories when that
     * list is non-null, and otherwise its vod items, never both. For example, a category whose
     * children list is empty rather than null yields no cards, even if it has vod items.
     */
    public CardRow fromAPModel(APModel apModel){
        // build a card for each child of the model
        List<Card> cards = new ArrayList<>();
        if(apModel != null) {
            if (apModel instanceof APCollection) {
                for (Collectable collectable : ((APCollection) apModel).getResults()) {
                    // Each result is cast to APModel, so a result of another type throws
                    // ClassCastException.
                    APModel model = (APModel) collectable;
                    cards.add(createBaseCard(model));
                }
            } else if (apModel instanceof APCategory) {
                List<APCategory> apCategories = ((APCategory) apModel).getChildren();
                if (apCategories != null) {
                    for (APCategory category : apCategories) {
                        cards.add(createBaseCard(category));
                    }
                } else {
                    List<APVodItem> apVodItems = ((APCategory) apModel).getVod_items();
                    for (APVodItem apVodItem : apVodItems) {
                        cards.add(createBaseCard(apVodItem));
                    }
                }
            }
        }

        CardRow cardRow = new CardRow();
        // The model is stored on the row so consumers can get back to the source of its cards.
        cardRow.setTitle(apModel != null ? apModel.getName() : null);
        cardRow.setCards(cards);
        cardRow.setApModel(apModel);

        return cardRow;
    }

    /**
     * Copies display fields into a new Card. image_base becomes the main image URL, and
     * image_tv_hero the complementary one, which ImageCardViewPresenter prefers in one-column
     * layouts.
     */
    private Card createBaseCard(APModel apModel){
        Card card = new Card();
        card.setDataModel(apModel);
        card.setTitle(apModel.getName());
        card.setDescription(apModel.getDescription());
        card.setImageUrl(apModel.getImage_json("image_base"));
        card.setComplementaryImageUrl(apModel.getImage_json("image_tv_hero"));
        card.setType(apModel);
        card.setId(apModel.getId());

        return card;
    }
}
