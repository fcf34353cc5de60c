package com.calletro.genericapp.components.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.components.utils.CompositeRowHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CompositeComponentListLayoutTest {

    private StandIns standIns;

    @After
    public void stop() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void debug() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        AppStarter starter = new AppStarter();
        starter.uiBuilder = true;
        Intent main = starter.startUntil(GenericMainFragmentActivity.class, 60000);
        assertNotNull(main);
        GenericMainFragmentActivity activity = Robolectric.buildActivity(GenericMainFragmentActivity.class, main).setup().get();
        starter.idleFor(3000);
        CompositeComponentListLayout layout = find(activity.findViewById(R.id.content_frame), CompositeComponentListLayout.class);
        ListView list = layout.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        System.out.println("adapter " + adapter + " count " + (adapter == null ? -1 : adapter.getCount()) + " children " + list.getChildCount() + " w " + list.getWidth() + " h " + list.getHeight());
        System.out.println("meta " + com.calletro.util.serialization.SerializationUtils.toJson(layout.getMetaData()));
        java.lang.reflect.Field f = CompositeComponentListLayout.class.getDeclaredField("componentsHolders");
        f.setAccessible(true);
        java.util.Map<?, ?> m = (java.util.Map<?, ?>) f.get(layout);
        for (java.util.Map.Entry<?, ?> e : m.entrySet()) System.out.println(" holders " + ((com.calletro.genericapp.components.model.ComponentMetaData) e.getKey()).getComponentType() + " -> " + e.getValue());
        System.out.println("numOfLoadNeeded " + get(layout, "numOfLoadNeeded") + " current " + get(layout, "currentloadNum") + " loaded " + get(layout, "loadedComponents"));
        System.out.println("class " + layout.getClass() + " comps " + layout.getMetaData().getComponents().size() + " progress " + layout.findViewById(R.id.progress_bar).getVisibility());
        layout.reload();
        System.out.println("sync numOfLoadNeeded " + get(layout, "numOfLoadNeeded") + " map " + ((java.util.Map<?, ?>) f.get(layout)).size());
        starter.idleFor(3000);
        System.out.println("after reload map " + m.size() + " newmap " + ((java.util.Map<?, ?>) f.get(layout)).size() + " count " + list.getAdapter().getCount() + " numOfLoadNeeded " + get(layout, "numOfLoadNeeded") + " current " + get(layout, "currentloadNum"));
        adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CompositeRowHolder) {
                CompositeRowHolder row = (CompositeRowHolder) item;
                System.out.println(" row " + i + " " + row.getItemMetaData().getComponentType() + " " + row.getInternalType() + " " + row.getItemMetaData().getDataSourceId() + " holders " + (row.getHolders() == null ? -1 : row.getHolders().size()));
            }
        }
    }

    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = CompositeComponentListLayout.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
