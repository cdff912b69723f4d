// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a map view that draws no tiles. Its centre and
// zoom are kept here and its projection is computed (Web Mercator, world width 256*2^zoom px, zoom 1..21), so the
// overlays it draws land at the right pixels. It hands touches and taps to its overlays, pans when dragged, and
// places its child views (e.g. balloons) at their map points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	/** Places a child with its bottom centre at the pixel of point, moved by (x, y) pixels. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
		}
	}

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			GeoPoint c = center;
			int z = zoom;
			out.x = (int) Math.round(worldX(in, z) - worldX(c, z) + viewWidth() / 2.0);
			out.y = (int) Math.round(worldY(in, z) - worldY(c, z) + viewHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			GeoPoint c = center;
			int z = zoom;
			return fromWorld(worldX(c, z) + x - viewWidth() / 2.0, worldY(c, z) + y - viewHeight() / 2.0, z);
		}
	};
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoom = MIN_ZOOM;
	private boolean builtInZoomControls;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean tracking, dragging;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/**
	 * The key is ignored; the library uses it to fetch tiles.
	 */
	public MapView(Context context, String apiKey) {
		this(context, null, 0);
	}

	public MapController getController() {
		return controller;
	}

	/** A live projection: it always answers for the current centre, zoom and size. */
	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getLatitudeSpan() {
		return latitudeSpanAt(zoom);
	}

	public int getLongitudeSpan() {
		return longitudeSpanAt(zoom);
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stored: no zoom controls are shown, unlike the library.
		builtInZoomControls = on;
	}

	// ---- state used by MapController

	void setCenterPoint(GeoPoint point) {
		if (!point.equals(center)) {
			center = point;
			changed();
		}
	}

	int setZoomLevel(int level) {
		int z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		if (z != zoom) {
			zoom = z;
			changed();
		}
		return z;
	}

	/** Changes the zoom by delta keeping the map point under view pixel (x, y) in place. */
	boolean zoomFixing(int delta, int x, int y) {
		int z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + delta));
		if (z == zoom) {
			return false;
		}
		GeoPoint fixed = projection.fromPixels(x, y);
		center = fromWorld(worldX(fixed, z) - (x - viewWidth() / 2.0), worldY(fixed, z) - (y - viewHeight() / 2.0), z);
		zoom = z;
		changed();
		return true;
	}

	int latitudeSpanAt(int z) {
		double cy = worldY(center, z);
		double half = viewHeight() / 2.0;
		return Math.abs(fromWorld(0, cy - half, z).getLatitudeE6() - fromWorld(0, cy + half, z).getLatitudeE6());
	}

	int longitudeSpanAt(int z) {
		return (int) Math.min(360E6, viewWidth() * 360E6 / worldSize(z));
	}

	private void changed() {
		if (getChildCount() > 0) {
			requestLayout();
		}
		invalidate();
	}

	/** The laid-out size, or the display size while the view has none yet. */
	private int viewWidth() {
		int w = getWidth();
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight() {
		int h = getHeight();
		return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
	}

	// ---- Web Mercator

	private static double worldSize(int z) {
		return 256.0 * (1 << z);
	}

	private static double worldX(GeoPoint p, int z) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize(z);
	}

	private static double worldY(GeoPoint p, int z) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(z);
	}

	private static GeoPoint fromWorld(double x, double y, int z) {
		double size = worldSize(z);
		y = Math.max(0, Math.min(size, y));
		double lon = x / size * 360 - 180;
		lon = ((lon + 180) % 360 + 360) % 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	// ---- drawing, children, touches

	@Override
	protected void onDraw(Canvas canvas) {
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (Overlay o : all) {
			o.draw(canvas, this, true);
		}
		for (Overlay o : all) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				LayoutParams mlp = (LayoutParams) lp;
				projection.toPixels(mlp.point, p);
				int left = p.x + mlp.x - w / 2;
				int top = p.y + mlp.y - h;
				child.layout(left, top, left + w, top + h);
			} else {
				child.layout(0, 0, w, h);
			}
		}
	}

	/** Overlays get the event first (last added first); otherwise a drag pans the map and a tap goes to dispatchTap. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (int i = all.length - 1; i >= 0; i--) {
			if (all[i].onTouchEvent(e, this)) {
				tracking = false;
				return true;
			}
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			tracking = true;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
				dragging = true;
			}
			// Pans whether or not the view is clickable; the library pans only a clickable
			// MapView.
			if (dragging) {
				GeoPoint c = center;
				int z = zoom;
				setCenterPoint(fromWorld(worldX(c, z) + lastX - e.getX(), worldY(c, z) + lastY - e.getY(), z));
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tracking && !dragging) {
				dispatchTap(e);
			}
			tracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			break;
		}
		return true;
	}

	/** Offers a tap to the overlays' onTap (last added first); returns true when one handled it. */
	protected boolean dispatchTap(MotionEvent e) {
		GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (int i = all.length - 1; i >= 0; i--) {
			if (all[i].onTap(p, this)) {
				return true;
			}
		}
		return false;
	}
}
