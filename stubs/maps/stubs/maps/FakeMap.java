// Map renderer stand-in (tests and the start): Google Play services' map renderer can't run under Robolectric.
package stubs.maps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.time.Duration;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Test stand-in for the Google Maps renderer (play-services-maps 17.0.0). {@link #map} is a real
 * {@link GoogleMap} built on a {@link Proxy} delegate that records what the code under test draws.
 * Usage: {@code FakeMap f = new FakeMap(); activity.onMapReady(f.map); f.idleUntil(..); f.marker("Home")}.
 */
public final class FakeMap {
  /** A factory call (camera update or bitmap descriptor): name and arguments, e.g. fromResource(2131…). */
  public static final class Call {
    public final String name; public final List<Object> args;
    Call(String name, Object[] args) { this.name = name; this.args = args == null ? Arrays.asList() : Arrays.asList(args); }
    @Override public String toString() { return name + args.toString().replace('[', '(').replace(']', ')'); }
  }

  /** One object behind a delegate (map, marker, polyline, polygon, circle, UiSettings ...): a property bag. */
  public static final class Shape implements InvocationHandler {
    public final String kind; public final Map<String, Object> props = new ConcurrentHashMap<>();
    final FakeMap owner; Object proxy;
    Shape(FakeMap owner, String kind, Object options) {
      this.owner = owner; this.kind = kind;
      if (options != null) for (Method g : options.getClass().getDeclaredMethods()) // copy getX()/isX() of *Options
        if (g.getParameterCount() == 0 && g.getName().matches("(get|is)[A-Z].*"))
          try { put(prop(g.getName()), g.invoke(options)); } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
    public Object get(String p) { return props.get(p); }
    public boolean removed() { return Boolean.TRUE.equals(props.get("removed")); }
    void put(String k, Object v) {
      if (v instanceof BitmapDescriptor) v = ((BitmapDescriptor) v).zzb();
      if (v instanceof IObjectWrapper) v = ObjectWrapper.unwrap((IObjectWrapper) v);
      if (v instanceof List) v = new ArrayList<>((List<?>) v);
      if (v == null) props.remove(k); else props.put(k, v);
    }
    @Override public String toString() { return kind + props; }

    @Override public Object invoke(Object self, Method m, Object[] a) throws Throwable {
      String n = m.getName(); Class<?> r = m.getReturnType(); int argc = a == null ? 0 : a.length;
      if (n.equals("asBinder")) return null;
      if (argc == 1 && m.getParameterTypes()[0] == m.getDeclaringClass()) return self == a[0]; // equalsRemote
      if (argc == 0 && r == int.class && n.startsWith("zz")) return System.identityHashCode(self); // hashCodeRemote
      if (kind.equals("map")) { Object v = owner.onMap(this, m, a); if (v != this) return v; }
      switch (n) {
        case "remove": put("removed", true); return null;
        case "getId": return kind + System.identityHashCode(self);
        case "showInfoWindow": put("infoWindowShown", true); return null;
        case "hideInfoWindow": put("infoWindowShown", false); return null;
        case "zzg": put("icon", a[0]); return null;               // Marker.setIcon (17.0.0 name)
        case "zze": put("tag", a[0]); return null;                // setTag on marker/polyline/polygon/circle
        case "zzk": return ObjectWrapper.wrap(props.get("tag"));  // getTag
      }
      if (argc == 1 && n.startsWith("set")) { put(prop(n), a[0]); return r == boolean.class ? true : null; }
      if (argc > 1 && n.startsWith("set")) { put(prop(n), Arrays.asList(a)); return null; }
      Object v = argc == 0 ? props.get(prop(n)) : null;
      if (v != null && r.isInstance(v) || v != null && r.isPrimitive()) return v;
      // A getter whose property was never set answers false, 0 or null instead of a value the real
      // map would supply.
      return r == boolean.class ? false : r == int.class ? 0 : r == float.class ? 0f : r == double.class ? 0d : null;
    }
  }

  static String prop(String method) { // setZoomControlsEnabled -> zoomControlsEnabled; infoWindowShown
    String s = method.replaceFirst("^(set|get|is)", "");
    return s.isEmpty() ? method : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  @SuppressWarnings("unchecked") static <T> T proxy(Class<T> type, InvocationHandler h) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h); }

  public final List<Shape> shapes = new CopyOnWriteArrayList<>();  // markers, polylines, ... in drawing order
  public final List<Call> cameraMoves = new CopyOnWriteArrayList<>();
  public final Map<String, Object> listeners = new ConcurrentHashMap<>(); // "setOnMapClickListener" -> wrapper
  final Map<String, Class<?>> listenerTypes = new ConcurrentHashMap<>();
  public volatile LatLng target = new LatLng(0, 0);
  public volatile float zoom = 2;
  public final Shape state = new Shape(this, "map", null);  // setMapType, setMapStyle, setPadding ...
  public final Shape ui = new Shape(this, "uiSettings", null); // zoomControlsEnabled ...
  public final GoogleMap map;

  public FakeMap() {
    installFactories();
    state.proxy = proxy(IGoogleMapDelegate.class, state);
    ui.proxy = proxy(IUiSettingsDelegate.class, ui);
    map = new GoogleMap((IGoogleMapDelegate) state.proxy);
  }

  /** CameraUpdateFactory/BitmapDescriptorFactory answer with a {@link Call}; call before code that builds them. */
  public static void installFactories() {
    CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(new Call(m.getName(), a))));
    BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> { // only the first call counts (static, set once)
      Class<?> t = m.getParameterCount() == 0 ? float.class : m.getParameterTypes()[0];
      String name = t == float.class ? "defaultMarker" : t == int.class ? "fromResource" : t == Bitmap.class ? "fromBitmap"
          : m.getName().equals("zza") ? "fromAsset" : m.getName().equals("zzb") ? "fromFile" : "fromPath";
      return ObjectWrapper.wrap(new Call(name, a));
    }));
  }

  /** The map delegate's own methods; returns the Shape itself for "not handled here, use the property bag". */
  Object onMap(Shape s, Method m, Object[] a) throws Exception {
    String n = m.getName();
    if (n.startsWith("add")) { // addMarker, addPolyline, addPolygon, addCircle, addGroundOverlay, addTileOverlay
      Shape shape = new Shape(this, prop(n.substring(3)), a[0]);
      shape.proxy = proxy(m.getReturnType(), shape);
      shapes.add(shape);
      return shape.proxy;
    }
    if (n.equals("moveCamera") || n.startsWith("animateCamera")) {
      Call c = (Call) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
      cameraMoves.add(c);
      Object x = c.args.isEmpty() ? null : c.args.get(0);
      switch (c.name) {
        case "newLatLngZoom": target = (LatLng) x; zoom = (Float) c.args.get(1); break;
        case "newLatLng": target = (LatLng) x; break;
        case "newCameraPosition": target = ((CameraPosition) x).target; zoom = ((CameraPosition) x).zoom; break;
        // Bounds only move the target to their center and leave zoom as it was, unlike the real
        // map, which also zooms so the bounds fit.
        case "newLatLngBounds": case "newLatLngBoundsWithSize": target = ((LatLngBounds) x).getCenter(); break;
        case "zoomTo": zoom = (Float) x; break;
        case "zoomBy": case "zoomByWithFocus": zoom += (Float) x; break;
        case "zoomIn": zoom++; break; case "zoomOut": zoom--; break;
      }
      // An animateCamera call with a callback gets onFinish at once, so code waiting for the
      // animation runs immediately, while the real map calls it only when the animation ends.
      Object cb = a[a.length - 1]; // animateCamera(.., CancelableCallback): finish at once
      if (a.length > 1 && cb != null) cb.getClass().getMethod("onFinish").invoke(cb);
      return null;
    }
    switch (n) {
      // Tilt and bearing are always 0 here, whatever camera updates were applied.
      case "getCameraPosition": return new CameraPosition(target, zoom, 0, 0);
      case "getUiSettings": return ui.proxy;
      case "getProjection": return proxy(m.getReturnType(), (p, pm, pa) -> { // crude: no real screen geometry
        // toScreenLocation always gives the point (0, 0), and fromScreenLocation ignores its point
        // and returns the camera target, so no real screen mapping exists.
        if (pm.getName().equals("toScreenLocation")) return ObjectWrapper.wrap(new Point());
        if (pm.getName().equals("fromScreenLocation")) return target;
        // The region depends on zoom alone and ignores the view's size; at zoom 2, d is 45, so
        // around (0, 0) it spans -45 to 45 in both latitude and longitude.
        double d = 180 / Math.pow(2, zoom); // visible region: about what a phone shows around the target
        LatLng sw = new LatLng(target.latitude - d, target.longitude - d), ne = new LatLng(target.latitude + d, target.longitude + d);
        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne)); });
      // Cleared shapes stay in shapes with removed set, so all() and marker() stop finding them,
      // but shapes still holds them.
      case "clear": for (Shape x : shapes) x.put("removed", true); return null;
    }
    if (n.startsWith("setOn") || n.equals("setInfoWindowAdapter") || n.equals("setLocationSource")) {
      if (a[0] == null) listeners.remove(n); else { listeners.put(n, a[0]); listenerTypes.put(n, m.getParameterTypes()[0]); }
      return null;
    }
    return s;
  }

  /** Calls, with {@link #map}, every OnMapReadyCallback given to fragment.getMapAsync (they wait in a list, since
   * no Play services means no map delegate); found by type, so lambdas and anonymous callbacks work too. */
  public int ready(SupportMapFragment fragment) throws IllegalAccessException {
    int n = 0;
    for (Field h : SupportMapFragment.class.getDeclaredFields()) {
      h.setAccessible(true); Object helper = h.get(fragment);
      if (helper != null && !h.getType().isPrimitive()) for (Field f : helper.getClass().getDeclaredFields())
        if (List.class.isAssignableFrom(f.getType())) {
          f.setAccessible(true); List<?> pending = (List<?>) f.get(helper);
          for (Object cb : pending.toArray()) if (cb instanceof OnMapReadyCallback) { ((OnMapReadyCallback) cb).onMapReady(map); n++; }
          pending.clear();
        }
    }
    return n;
  }

  /** Calls the listener set through {@code setter} (e.g. "setOnMapClickListener", latLng); Shapes stand for their delegate. */
  public Object fire(String setter, Object... args) throws Exception {
    Object l = listeners.get(setter);
    if (l == null) throw new AssertionError("no listener set with " + setter + "; set: " + listeners.keySet());
    for (int i = 0; i < args.length; i++) if (args[i] instanceof Shape) args[i] = ((Shape) args[i]).proxy;
    Method[] ms = listenerTypes.get(setter).getDeclaredMethods();
    Arrays.sort(ms, (x, y) -> x.getName().compareTo(y.getName())); // InfoWindowAdapter: zzh=getInfoWindow, zzi=getInfoContents
    for (Method m : ms) if (m.getParameterCount() == args.length) {
      Object r = m.invoke(l, args);
      return r instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) r) : r;
    }
    throw new AssertionError("no method for " + args.length + " args on " + listenerTypes.get(setter));
  }

  /** A marker tap as the real map does it: listener first; if it returns false, show the info window and center. */
  public boolean click(Shape marker) throws Exception {
    boolean consumed = listeners.containsKey("setOnMarkerClickListener") && Boolean.TRUE.equals(fire("setOnMarkerClickListener", marker));
    // The default tap centers only by setting target, so nothing is added to cameraMoves and zoom
    // stays the same.
    if (!consumed) { marker.put("infoWindowShown", true); target = (LatLng) marker.get("position"); }
    return consumed;
  }

  /** Shapes of one kind ("marker", "polyline", "polygon", "circle", ...) that are still on the map. */
  public List<Shape> all(String kind) {
    return shapes.stream().filter(s -> s.kind.equals(kind) && !s.removed()).collect(Collectors.toList()); }

  public Shape marker(String title) {
    for (Shape s : all("marker")) if (title.equals(s.get("title"))) return s;
    throw new AssertionError("no marker titled " + title + " in " + all("marker"));
  }

  /** Idles the main looper 16 ms (fake clock: animations end) at a time, with real sleeps for background threads. */
  public static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); if (cond.getAsBoolean()) return; Thread.sleep(5); }
    while (System.currentTimeMillis() < end);
    throw new AssertionError("condition not met within " + timeoutMs + " ms");
  }
}
