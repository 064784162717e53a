package maps;

import android.location.Location;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Google Maps renderer, which needs Google Play services: a real {@link GoogleMap} over a delegate
 * that records what the app draws (markers, camera, tile overlays, style, my-location layer) instead of rendering it.
 * {@link #renderTiles()} asks each tile overlay's provider for the tiles of the visible area, as the renderer would,
 * and {@link #settle()} reports the camera as idle.
 */
public final class FakeGoogleMap {

    /**
     * When set (the start command), the stand-in behaves on its own as the renderer does: the camera reports idle after
     * each move, and tile overlays are drawn in the background whenever they are added.
     */
    public static volatile boolean autoRender;

    /** Every map handed out, newest last. */
    public static final List<FakeGoogleMap> created = new ArrayList<>();

    public final GoogleMap map;
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    public final List<Tile> tiles = java.util.Collections.synchronizedList(new ArrayList<>());
    public final List<String> infoWindows = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public boolean myLocationEnabled;
    public boolean styled;
    public float minZoom = 2f;
    public float maxZoom = 21f;
    private Object cameraIdleListener;

    /** Screen size of the stand-in in pixels, for the visible area. */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    public FakeGoogleMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class,
                (p, m, a) -> ObjectWrapper.wrap(new Object[] {m.getName(), a})));
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, (p, m, a) -> defaultValue(m)));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMapCall));
        created.add(this);
    }

    public static FakeGoogleMap last() {
        return created.get(created.size() - 1);
    }

    private Object onMapCall(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "addMarker": {
                MarkerOptions options = (MarkerOptions) args[0];
                markers.add(options);
                return proxy(com.google.android.gms.internal.maps.zzx.class, (p, m, a) -> {
                    if (m.getName().equals("zzn")) markers.remove(options);
                    if (m.getName().equals("zzB")) infoWindows.add(options.getTitle());
                    return defaultValue(m);
                });
            }
            case "addTileOverlay": {
                TileOverlayOptions options = (TileOverlayOptions) args[0];
                tileOverlays.add(options);
                if (autoRender) {
                    new Thread(() -> {
                        try {
                            System.out.println("   map stand-in: " + renderTiles() + " coverage tiles drawn");
                        } catch (Exception e) {
                            System.out.println("   map stand-in: tiles failed: " + e);
                        }
                    }, "tile-renderer").start();
                }
                return proxy(com.google.android.gms.internal.maps.zzag.class, (p, m, a) -> {
                    if (m.getName().equals("zzi")) tileOverlays.remove(options);
                    return defaultValue(m);
                });
            }
            case "clear":
                markers.clear();
                tileOverlays.clear();
                return null;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                applyCameraUpdate((IObjectWrapper) args[0]);
                if (autoRender) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        try {
                            settle();
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
                return null;
            case "getCameraPosition":
                return camera;
            case "getProjection":
                return proxy(com.google.android.gms.maps.internal.IProjectionDelegate.class,
                        (p, m, a) -> m.getName().equals("getVisibleRegion") ? visibleRegion() : defaultValue(m));
            case "setOnCameraIdleListener":
                cameraIdleListener = args[0];
                return null;
            case "setMyLocationEnabled":
                myLocationEnabled = (Boolean) args[0];
                return null;
            case "setMapStyle":
                styled = args[0] != null;
                return true;
            case "setMinZoomPreference":
                minZoom = (Float) args[0];
                return null;
            case "setMaxZoomPreference":
                maxZoom = (Float) args[0];
                return null;
            case "getMaxZoomLevel":
                return maxZoom;
            case "getMinZoomLevel":
                return minZoom;
            case "getMyLocation":
                return (Location) null;
            default:
                return defaultValue(method);
        }
    }

    private void applyCameraUpdate(IObjectWrapper update) {
        Object[] call = ObjectWrapper.unwrap(update);
        String kind = (String) call[0];
        Object[] a = (Object[]) call[1];
        LatLng target = camera.target;
        float zoom = camera.zoom;
        switch (kind) {
            case "newLatLngZoom": target = (LatLng) a[0]; zoom = (Float) a[1]; break;
            case "newLatLng": target = (LatLng) a[0]; break;
            case "zoomTo": zoom = (Float) a[0]; break;
            case "newCameraPosition": target = ((CameraPosition) a[0]).target; zoom = ((CameraPosition) a[0]).zoom; break;
            default: break;
        }
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)), 0f, 0f);
    }

    /** The camera stops moving: the listener the app set is told, as the renderer does. */
    public void settle() throws Exception {
        if (cameraIdleListener != null) {
            Method idle = com.google.android.gms.maps.internal.zzp.class.getMethod("zzb");
            idle.invoke(cameraIdleListener);
        }
    }

    /** The area the camera shows on a {@value #WIDTH} x {@value #HEIGHT} px screen of 256 px tiles. */
    public VisibleRegion visibleRegion() {
        double worldPx = 256 * Math.pow(2, camera.zoom);
        double halfLng = 180.0 * WIDTH / worldPx;
        double centreY = mercatorY(camera.target.latitude);
        double halfY = (double) HEIGHT / worldPx;
        LatLng farLeft = new LatLng(mercatorLat(centreY - halfY), camera.target.longitude - halfLng);
        LatLng farRight = new LatLng(mercatorLat(centreY - halfY), camera.target.longitude + halfLng);
        LatLng nearLeft = new LatLng(mercatorLat(centreY + halfY), camera.target.longitude - halfLng);
        LatLng nearRight = new LatLng(mercatorLat(centreY + halfY), camera.target.longitude + halfLng);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /**
     * Fetches, off the main thread as the renderer does, every tile of every overlay that covers the visible area at
     * the camera's zoom, and keeps them in {@link #tiles}. Returns how many tiles came back with data.
     */
    public int renderTiles() throws Exception {
        int zoom = (int) camera.zoom;
        int n = 1 << zoom;
        VisibleRegion region = visibleRegion();
        int x0 = tileX(region.farLeft.longitude, n), x1 = tileX(region.farRight.longitude, n);
        int y0 = tileY(region.farLeft.latitude, n), y1 = tileY(region.nearLeft.latitude, n);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Tile>> pending = new ArrayList<>();
        try {
            for (TileOverlayOptions overlay : new ArrayList<>(tileOverlays)) {
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        int tx = x, ty = y;
                        pending.add(pool.submit(() -> overlay.getTileProvider().getTile(tx, ty, zoom)));
                    }
                }
            }
            int withData = 0;
            for (Future<Tile> f : pending) {
                Tile tile = f.get(30, TimeUnit.SECONDS);
                if (tile != null) {
                    tiles.add(tile);
                    if (tile.data != null && tile.data.length > 0) withData++;
                }
            }
            return withData;
        } finally {
            pool.shutdownNow();
        }
    }

    private static int tileX(double lng, int n) {
        return Math.max(0, Math.min(n - 1, (int) Math.floor((lng + 180) / 360 * n)));
    }

    private static int tileY(double lat, int n) {
        return Math.max(0, Math.min(n - 1, (int) Math.floor(mercatorY(lat) * n)));
    }

    /** Latitude to the 0..1 mercator y of the world tile (0 at the top). */
    private static double mercatorY(double lat) {
        double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
    }

    private static double mercatorLat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
    }

    private interface Call {
        Object on(Object proxy, Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Call call) {
        InvocationHandler handler = (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName() + " stand-in";
                }
            }
            if (m.getName().equals("asBinder")) return null;
            return call.on(p, m, a == null ? new Object[0] : a);
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object defaultValue(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r.isInterface()) return proxy(r, (p, mm, a) -> defaultValue(mm));
        return null;
    }
}
