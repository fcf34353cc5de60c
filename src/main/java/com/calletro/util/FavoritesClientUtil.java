/*
 * Keeps a list of favorite ImageHolder entries as JSON in preferences, under "favoritesList"
 * joined with the broadcasterId property, so the key varies with that property. Every operation
 * reads and deserializes the whole list, and toggling writes the whole list back.
 */
package com.calletro.util;

import android.util.Log;

import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FavoritesClientUtil {
	
	// returns the state: true if added and false if removed
	public static boolean toggleFavoriteState(ImageHolder holder){
		boolean res = false;
		ArrayList<ImageHolder> favorites = getFavorites();
		boolean isInFavorites = isInFavorites(holder.getImageId());
		// Holders with an empty image id are never added, and new favorites go to the front.
		if(!isInFavorites && StringUtil.isNotEmpty(holder.getImageId())){
			favorites.add(0, holder);
			res = true;
			Log.d("FavoritesClientUtil", "item added to favorites");
		}
		else if(isInFavorites){
			favorites.remove(getHolderIndex(holder, favorites));
			Log.d("FavoritesClientUtil", "item removed from favorites");
		}

		// The list is saved even when nothing changed.
		PreferenceUtil.getInstance().setStringPref("favoritesList" + AppData.getProperty("broadcasterId"), SerializationUtils.toJson(favorites));
		return res;
	}
	
	// index of the matching holder, or the list size if none matches
	private static int getHolderIndex(ImageHolder holder, ArrayList<ImageHolder> favorites){
		// Starts at -1 and counts the non-matching entries before the match: a match at position 2
		// leaves 1 and returns 2.
		int res = -1;
		ArrayList<ImageHolder> l = favorites;
		for(ImageHolder fav : l){
			if (holder.getImageId().equals(fav.getImageId())){
				break;
			}
			res++;
		}
		return res + 1;
	}
	
	public static ArrayList<ImageHolder> getFavorites() { 
		
        Type type = new TypeToken<ArrayList<ImageHolder>>() {
        }.getType();

        // The TypeToken keeps the generic element type for deserialization; with nothing stored,
        // "[]" yields an empty list.
        return (ArrayList<ImageHolder>) SerializationUtils.fromJson(PreferenceUtil.getInstance().getStringPref("favoritesList" + AppData.getProperty("broadcasterId"),"[]"), type);
    }
	
	public static boolean isInFavorites(String id){
		boolean res = false;
		if(StringUtil.isNotEmpty(id)){
			ArrayList<ImageHolder> favorites = getFavorites();
			for(ImageHolder holder : favorites){
				if(id.equals(holder.getImageId())){
					res = true;
					break;
				}
			}
		}
		return res;
	}
}
