/*
 * Fakes the Play-services geofencing side for Robolectric tests. The ShadowBuilder shadow makes
 * GoogleApiClient.Builder.build return a Client that reports itself connected. Client.execute
 * reflects over each API call's declared fields: it appends any GeofencingRequest's geofences to
 * the shared GEOFENCES list and keeps any PendingIntent in transitions. A test then calls
 * transition, which picks the geofences with a given request id from GEOFENCES, puts them in an
 * Intent and sends that through the kept PendingIntent. Both fields are static, so tests must
 * clear GEOFENCES themselves. transition needs an executed call carrying a PendingIntent first.
 */
package com.melrerel.geo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A fake of the Play-services side of geofencing, for tests: with {@link ShadowBuilder} in the
 * test's shadows, GoogleApiClient.Builder builds a client that connects at once and, like the
 * device's location service, keeps the geofences that LocationServices.GeofencingApi is asked to
 * add and sends their transitions to the PendingIntent they were added with.
 */
public final class FakeLocationServices {

    /** The geofences registered with the location service, in the order they came. */
    public static final List<Geofence> GEOFENCES = new CopyOnWriteArrayList<>();

    /**
     * The PendingIntent of the most recently executed call that carried one; a later call
     * overwrites it. volatile makes a write on one thread visible to a read on another.
     */
    private static volatile PendingIntent transitions;

    private FakeLocationServices() {
    }

    /** Sends a transition (Geofence.GEOFENCE_TRANSITION_*) of a registered geofence, as the location service does. */
    public static void transition(Context context, int transition, String requestId, Location location)
            throws PendingIntent.CanceledException {
        // Each geofence whose request id matches is serialized as a SafeParcelable, so the cast
        // needs the Geofence objects from GeofencingRequest to implement it. An id registered
        // twice gives two entries, and an unknown id gives an empty list.
        ArrayList<byte[]> triggering = new ArrayList<>();
        for (Geofence geofence : GEOFENCES) {
            if (geofence.getRequestId().equals(requestId)) {
                triggering.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
            }
        }
        // The transition type, the serialized triggering geofences and the location go under the
        // extra keys that the receiving side reads the event from.
        Intent event = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggering)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        // Sends with request code 0 and fills the event's extras into the PendingIntent's intent.
        // This throws CanceledException for a cancelled intent and NullPointerException if no
        // executed call has set transitions yet.
        transitions.send(context, 0, event);
    }

    /** Makes GoogleApiClient.Builder build the fake client. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowBuilder {
        /**
         * Replaces Builder.build entirely, so whatever APIs and callbacks were added to the
         * builder are ignored and each build returns a new Client.
         */
        @Implementation
        public GoogleApiClient build() {
            return new Client();
        }
    }

    /** A client connected to the fake location service. */
    private static final class Client extends GoogleApiClient {

        /**
         * Runs a location API call: an add request registers its geofences and keeps its
         * PendingIntent; every call succeeds.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            // Fields are matched by type, not name, and only those declared by the call's own
            // class are seen. Every GeofencingRequest field appends all its geofences in order.
            // For example, one request with geofences "1" and "2" leaves GEOFENCES at size 2, and
            // executing it twice would give 4.
            try {
                for (Field field : call.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.getType() == GeofencingRequest.class) {
                        GEOFENCES.addAll(((GeofencingRequest) field.get(call)).getGeofences());
                    } else if (field.getType() == PendingIntent.class) {
                        transitions = (PendingIntent) field.get(call);
                    }
                }
            } catch (IllegalAccessException e) {
                // setAccessible(true) should prevent this, but execute cannot throw a checked
                // exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
            ((BaseImplementation.ResultHolder<Status>) call).setResult(Status.RESULT_SUCCESS);
            // The call already holds Status.RESULT_SUCCESS when it is returned as the
            // PendingResult, so a caller's await or callback completes at once. The cast above
            // assumes every call's result type is Status.
            return call;
        }

        /**
         * Gives the main looper, so work the caller ties to this client's looper runs on the main
         * thread.
         */
        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        /**
         * Connects instantly with success and without waiting, matching isConnected, which is
         * always true.
         */
        @Override
        public ConnectionResult blockingConnect() {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        /**
         * Every API counts as connected, so callers go straight to execute.
         */
        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return true;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        /**
         * Does nothing; since registerConnectionCallbacks below stores nothing either, onConnected
         * is never called.
         */
        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void reconnect() {
        }

        /**
         * Throws for any caller.
         */
        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        /**
         * Always false, even right after registering, because nothing is stored.
         */
        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            return false;
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
