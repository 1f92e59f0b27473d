/*
 * A Robolectric shadow for MapView whose getMapAsync wraps a dynamic proxy of the maps library's
 * delegate interface in a GoogleMap and passes it straight to the callback. The proxy records into
 * static fields: camera moves, listeners by setter name, and the last marker added, whose own
 * proxy answers its position. The state is static, so each getMapAsync resets camera and marker.
 * Tests read these fields, or call tapInfoWindow, after the app has used the map.
 */
package com.belvofen.fulcrum;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for a map: Robolectric's device has no Maps module, so MapView never hands out a map. With
 * {@code @Config(shadows = FakeMap.class)} it hands out one that keeps the camera's last target, the last marker's
 * options and the listeners the app sets, and answers every other call with a default; the maps library's factories
 * (camera updates, marker icons) hand back what they were made from.
 */
@Implements(MapView.class)
public class FakeMap extends ShadowViewGroup
{
    /** What the last camera move went to: the LatLngBounds or LatLng that its CameraUpdate was made from. */
    public static Object camera;
    /**
     * Options of the last marker added; set whenever a delegate call passes MarkerOptions as its
     * first argument.
     */
    public static MarkerOptions marker;
    /**
     * Proxy returned for that marker; tapInfoWindow hands it to the info window listener.
     */
    private static Object markerDelegate;
    /**
     * Listeners keyed by the name of the setter that registered them, e.g.
     * setOnInfoWindowClickListener; setting the same kind again replaces the earlier one.
     */
    private static final Map<String, Object> listeners = new HashMap<>();

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) throws Exception
    {
        // Clears what an earlier map recorded, because these fields outlive each test instance.
        camera = marker = null;
        // Every public method of the two factories that returns void and takes a single interface
        // is called statically with a fake of that interface. This gives the factories a delegate,
        // so calls such as newLatLngBounds or defaultMarker work without Play services.
        for (Class<?> factory : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class})
            for (Method init : factory.getMethods())
                if (init.getReturnType() == void.class && init.getParameterCount() == 1 && init.getParameterTypes()[0].isInterface())
                    init.invoke(null, fake(init.getParameterTypes()[0]));
        // The GoogleMap wraps the fake delegate, so every map call the app makes reaches the proxy
        // handler in fake.
        callback.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class)));
    }

    /** Taps the info window of the last marker, as the map would. */
    public static void tapInfoWindow() throws Exception
    {
        // Looks up the object the GoogleMap registered with the delegate, then calls each of its
        // one-argument methods that accepts the marker proxy, as the map does when a user taps the
        // window.
        final Object listener = listeners.get("setOnInfoWindowClickListener");
        for (Method method : listener.getClass().getMethods())
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(markerDelegate))
            {
                // setAccessible lets the call reach a method on a listener class that is not
                // public.
                method.setAccessible(true);
                method.invoke(listener, markerDelegate);
            }
    }

    private static <T> T fake(Class<T> type)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            final Class<?> returns = method.getReturnType();
            if (returns == IObjectWrapper.class)
                return ObjectWrapper.wrap(args == null ? null : args[0]);
            // Any method with Camera in its name whose first argument is a wrapped update, such as
            // moveCamera or animateCamera, records the unwrapped value in camera.
            if (method.getName().contains("Camera") && args != null && args[0] instanceof IObjectWrapper)
                camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
            // A call to any setter ending in Listener stores its argument under the setter's name,
            // including null when the app clears a listener.
            if (method.getName().startsWith("set") && method.getName().endsWith("Listener"))
                listeners.put(method.getName(), args[0]);
            // Adding a marker stores its options and returns a marker proxy built from those
            // options.
            if (args != null && args[0] instanceof MarkerOptions)
                return markerDelegate = fake(returns, marker = (MarkerOptions) args[0]);
            // Fixed answers: the camera reports (0, 0) at zoom 2, and the visible region spans
            // latitudes -80 to 80 and longitudes -179 to 179, so bounds checks see nearly the
            // whole world.
            if (returns == CameraPosition.class)
                return CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
            if (returns == VisibleRegion.class)
                return new VisibleRegion(new LatLng(-80, -179), new LatLng(-80, 179), new LatLng(80, -179), new LatLng(80, 179),
                        new LatLngBounds(new LatLng(-80, -179), new LatLng(80, 179)));
            if (returns.isPrimitive() && returns != void.class)
                return Array.get(Array.newInstance(returns, 1), 0);
            // Interface results get another fake, so calls made on them also succeed; any other
            // object result is null.
            return returns.isInterface() ? fake(returns) : null;
        }));
    }

    /** A marker: its position is the one it was added at. */
    private static Object fake(Class<?> type, MarkerOptions options)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            final Class<?> returns = method.getReturnType();
            // Any call returning LatLng, such as asking for the marker's position, answers with
            // the position in the options; other calls behave as on the map proxy.
            if (returns == LatLng.class)
                return options.getPosition();
            if (returns.isPrimitive() && returns != void.class)
                return Array.get(Array.newInstance(returns, 1), 0);
            return returns.isInterface() ? fake(returns) : null;
        });
    }
}
