package com.calletro.player.exoplayer;

import com.google.android.exoplayer2.b.a_2;
import com.google.android.exoplayer2.b.c;
import com.google.android.exoplayer2.b.e;
import com.google.android.exoplayer2.b.h;
import com.google.android.exoplayer2.g;
import com.google.android.exoplayer2.source.o;
import com.google.android.exoplayer2.upstream.i;

public class APDefaultTrackSelector implements TrackSelectorI{

    /**
     * Created once in the constructor. getTrackSelector returns this same instance, which these
     * methods read and change.
     */
    c trackSelector;

    public APDefaultTrackSelector() {
        i transferListener = new i();

        a_2.a_3 videoTrackSelectionFactory =
                new a_2.a_3(transferListener);

        trackSelector = new c(videoTrackSelectionFactory);
    }

    /**
     * Checks every index below currentMappedTrackInfo.a whose trackGroups.b is nonzero. Returns
     * false when the count is 0.
     */
    @Override
    public boolean isSubtitlesEnabled(g player) {
        e.a_2 currentMappedTrackInfo = trackSelector.a();
        boolean areSubtitlesEnable = false;
        for (int i = 0; i < currentMappedTrackInfo.a; i++) {
            o trackGroups = currentMappedTrackInfo.a(i);
            if (trackGroups.b != 0) {
                int rendererType = player.b(i);

                // 3 is the text renderer type
                if (rendererType == 3) {
                    areSubtitlesEnable = true;
                }
            }
        }
        return areSubtitlesEnable;
    }

    /**
     * Acts on every matching index, not only the first.
     */
    @Override
    public void displaySubtitle(g player) {
        e.a_2 currentMappedTrackInfo = trackSelector.a();
        for (int i = 0; i < currentMappedTrackInfo.a; i++) {
            o trackGroups = currentMappedTrackInfo.a(i);
            if (trackGroups.b != 0) {
                int rendererType = player.b(i);
                if (rendererType == 3) {
                    trackSelector.a(i, trackGroups, trackSelector
                            .b(i, trackGroups));
                }
            }
        }
    }

    /**
     * Same filter as displaySubtitle; every matching index is changed.
     */
    @Override
    public void hideSubtitle(g player) {
        e.a_2 currentMappedTrackInfo = trackSelector.a();
        for (int i = 0; i < currentMappedTrackInfo.a; i++) {
            o trackGroups = currentMappedTrackInfo.a(i);
            if (trackGroups.b != 0) {
                int rendererType = player.b(i);
                if (rendererType == 3) {
                    trackSelector.a(i);
                }
            }
        }
    }

    @Override
    public h getTrackSelector() {
        return trackSelector;
    }
}
