// Stand-in for the Play-services map renderer (the maps module Google Play services loads into
// the app), which can't run here: without it MapView hands out no GoogleMap and MapsInitializer
// reports Play services missing.
package gmsstandin;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The renderer's creator, set where play-services-maps 18.0.2 keeps the loaded one
 * (internal.zzca.zzc), so the real MapsInitializer, MapView and GoogleMap run over it. Every
 * delegate answers defaults; the map records the camera moves (the arguments of the
 * CameraUpdateFactory call) and tile overlays, and a marker keeps its options, tag and info window.
 */
public final class MapRenderer {
    public static final List<List<Object>> camera = new ArrayList<>();
    public static final List<TileOverlayOptions> tileOverlays = new ArrayList<>();

    public static void install() throws Exception {
        set("com.google.android.gms.maps.internal.zzca", "zzc", fake(zzf.class, (m, a) -> m.equals("zzg")
                ? fake(com.google.android.gms.maps.internal.IMapViewDelegate.class, (v, b) -> mapView(v, b, (Context) ObjectWrapper.unwrap((IObjectWrapper) a[0])))
                : null));
        camera.clear();
        tileOverlays.clear();
    }

    /** Back to no renderer: MapsInitializer forgets its success (MapsInitializer.zzb). */
    public static void uninstall() throws Exception {
        set("com.google.android.gms.maps.internal.zzca", "zzc", null);
        set("com.google.android.gms.maps.MapsInitializer", "zzb", false);
    }

    private static void set(String type, String name, Object value) throws Exception {
        Field f = Class.forName(type).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object mapView(String m, Object[] a, Context context) throws Exception {
        if (m.equals("getView")) return ObjectWrapper.wrap(new FrameLayout(context));
        if (m.equals("getMapAsync")) ((zzar) a[0]).zzb(fake(IGoogleMapDelegate.class, MapRenderer::map));
        return null;
    }

    private static Object map(String m, Object[] a) {
        switch (m) {
            case "moveCamera": case "animateCamera": camera.add((List<Object>) ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
            case "addTileOverlay": tileOverlays.add((TileOverlayOptions) a[0]); return null;
            case "addMarker": return marker((MarkerOptions) a[0]);
            default: return null;
        }
    }

    /** Marker calls by their names in the library's zzx: zzi position, zzl title, zzx/zzh set/get tag, zzB/zzm/zzF info window. */
    private static Object marker(MarkerOptions options) {
        Object[] state = {null, false};
        Object[] self = new Object[1];
        self[0] = fake(com.google.android.gms.internal.maps.zzx.class, (m, a) -> {
            switch (m) {
                case "zzi": return options.getPosition();
                case "zzl": return options.getTitle();
                case "zzx": state[0] = a[0]; return null;
                case "zzh": return state[0];
                case "zzB": case "zzm": state[1] = m.equals("zzB"); return null;
                case "zzF": return state[1];
                case "zzC": return a[0] == self[0];
                case "zzg": return System.identityHashCode(self[0]);
                default: return null;
            }
        });
        return self[0];
    }

    interface Answer { Object answer(String method, Object[] args) throws Exception; }

    /** A delegate whose calls go to the answer; where it has none, a value of the return type: 0, false, another fake, or the arguments wrapped (CameraUpdate, BitmapDescriptor). */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            Object r = answer.answer(method.getName(), a);
            if (r != null) return r;
            return fallback(method, a);
        });
    }

    private static Object fallback(Method method, Object[] a) {
        Class<?> t = method.getReturnType();
        if (t == IObjectWrapper.class) return ObjectWrapper.wrap(new ArrayList<>(Arrays.asList(a)));
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == double.class) return 0.0;
        if (t.isInterface() && t != android.os.IBinder.class) return fake(t, (m, b) -> null);
        return null;
    }
}
