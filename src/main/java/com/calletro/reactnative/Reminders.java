/*
 * Native module, registered with React Native as "Reminders", that lets JavaScript schedule,
 * cancel and query program reminders through AlarmManagerUtil, each keyed by the program id.
 * Adding builds a program model from a JS map, serializes its image holder to JSON and schedules
 * it at the program's start time. The query methods resolve with booleans, singly or as an
 * id-to-boolean map. Adding, removing and batch querying turn any exception into a promise
 * rejection carrying the exception message.
 */
package com.calletro.reactnative;

import com.calletro.model.APProgram;
import com.calletro.util.AlarmManagerUtil;
import com.calletro.util.DateUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.ImageHolderBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationCausedNativeException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.ArrayList;

@ReactModule(name = Reminders.NAME)
public class Reminders extends ReactContextBaseJavaModule {

    public static final String NAME = "Reminders";
    /**
     * Keys of the JS map passed to addProgramReminder; each of their values is read with
     * getString.
     */
    public static final String NAME_KEY = "name";
    public static final String END_DATE_KEY = "ends_at";
    public static final String START_DATE_KEY = "starts_at";
    public static final String CHANNEL_ID_KEY = "channel_id";
    public static final String PROGRAM_ID_KEY = "id";


    public Reminders(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void addProgramReminder(ReadableMap data, Promise promise) {

        try {
            String programId = data.getString(PROGRAM_ID_KEY);
            String channelId = data.getString(CHANNEL_ID_KEY);
            String startDate = data.getString(START_DATE_KEY);
            String endDate = data.getString(END_DATE_KEY);
            String programName = data.getString(NAME_KEY);

            // The reminder is scheduled at the start time: the starts_at string is parsed as a
            // server date and converted to epoch milliseconds. If parsing throws or yields null,
            // the resulting exception reaches the catch below.
            long time = DateUtil.parseServerDate(startDate).getTime();

            APProgram apProgram = new APProgram();
            apProgram.setId(programId);
            apProgram.setChannel_id(channelId);
            apProgram.setStarts_at(startDate);
            apProgram.setEnds_at(endDate);
            apProgram.setName(programName);

            // The image holder is built with ReminderHandlerType.NONE, and its JSON is handed to
            // AlarmManagerUtil together with the program id and the trigger time.
            String json = SerializationUtils.toJson(ImageHolderBuilder.getProgramItemImageHolder(apProgram, ImageHolderBuilder.ReminderHandlerType.NONE));
            AlarmManagerUtil.addProgramToReminder(getReactApplicationContext(), programId, json, time);

            promise.resolve(programId);
        } catch (Exception e){
            promise.reject(new JSApplicationCausedNativeException("Could not add the reminder : " + e.getMessage()));
        }
    }

    @ReactMethod
    public void removeProgramReminder(String programId, Promise promise){
        try {
            AlarmManagerUtil.removeIfExistsInReminder(getReactApplicationContext(), programId);
            promise.resolve(programId);
        } catch (Exception e){
            promise.reject(new JSApplicationCausedNativeException("Could not remove the reminder : " + e.getMessage()));
        }
    }

    @ReactMethod
    public void isProgramReminderScheduled(String programId, Promise promise){
        boolean isScheduled = AlarmManagerUtil.isAlarmSet(getReactApplicationContext(), programId);
        promise.resolve(isScheduled);
    }

    @ReactMethod
    public void areProgramRemindersScheduled(ReadableArray programIds, Promise promise){
        try {
            WritableMap dataMap = Arguments.createMap();
            // toArrayList returns untyped elements, and the cast through a raw ArrayList reads
            // them as Strings. A non-string id fails with ClassCastException when it is assigned,
            // and the promise is then rejected.
            for (String id : (ArrayList<String>) (ArrayList) programIds.toArrayList()) {
                boolean isScheduled = AlarmManagerUtil.isAlarmSet(getReactApplicationContext(), id);
                // Each id becomes a key of the result. For example, ["12", "34"] with only 12
                // scheduled gives {"12": true, "34": false}, and a duplicate id just rewrites its
                // own key.
                dataMap.putBoolean(id, isScheduled);
            }
            promise.resolve(dataMap);
        } catch (Exception e){
            promise.reject(new JSApplicationCausedNativeException("Error retrieving the scheduled reminders : " + e.getMessage()));
        }
    }
}
