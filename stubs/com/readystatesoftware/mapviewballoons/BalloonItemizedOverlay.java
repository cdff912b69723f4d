// Stand-in for the map-view balloons library (com.readystatesoftware.mapviewballoons): an itemized overlay that
// opens a balloon (the app's layout "balloon_overlay": title, snippet, close and disclosure views) above the marker
// of a tapped item, as a child view of the MapView. A click on the balloon calls onBalloonTap(index, item).
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private final Drawable defaultMarker;
	private View balloon;
	private TextView title;
	private TextView snippet;
	private View close;
	private View disclosure;
	private int currentIndex = -1;
	private boolean showClose = true;
	private boolean showDisclosure = false;
	private boolean snapToCenter = true;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	protected MapView getMapView() {
		return mapView;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	/** Opens the balloon of item index (closing the other balloons on the map); returns true. */
	@Override
	public boolean onTap(int index) {
		hideAllBalloons();
		currentIndex = index;
		// The balloons library also calls an onBalloonOpen(index) hook before it shows the
		// balloon; this stub has no such hook.
		Item item = getItem(index);
		showBalloon(item);
		if (snapToCenter) {
			mapView.getController().animateTo(item.getPoint());
		}
		return true;
	}

	/** Called when the open balloon of item index is clicked. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	public void hideBalloon() {
		if (balloon != null && balloon.getParent() != null) {
			mapView.removeView(balloon);
		}
		currentIndex = -1;
	}

	/** Hides the balloons of every balloon overlay on this overlay's MapView. */
	public void hideAllBalloons() {
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) o).hideBalloon();
			}
		}
		hideBalloon();
	}

	private void showBalloon(Item item) {
		if (balloon == null) {
			Context context = mapView.getContext();
			balloon = LayoutInflater.from(context).inflate(resource(context, "balloon_overlay", "layout"), null);
			title = (TextView) balloon.findViewById(resource(context, "balloon_item_title", "id"));
			snippet = (TextView) balloon.findViewById(resource(context, "balloon_item_snippet", "id"));
			close = balloon.findViewById(resource(context, "balloon_close", "id"));
			disclosure = balloon.findViewById(resource(context, "balloon_disclosure", "id"));
			View.OnClickListener tapped = new View.OnClickListener() {
				public void onClick(View v) {
					if (currentIndex >= 0) {
						onBalloonTap(currentIndex, getItem(currentIndex));
					}
				}
			};
			balloon.setOnClickListener(tapped);
			View inner = balloon.findViewById(resource(context, "balloon_inner_layout", "id"));
			if (inner != null) {
				inner.setOnClickListener(tapped);
			}
			if (close != null) {
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						hideBalloon();
					}
				});
			}
		}
		title.setText(item.getTitle());
		title.setVisibility(item.getTitle() != null ? View.VISIBLE : View.GONE);
		snippet.setText(item.getSnippet());
		snippet.setVisibility(item.getSnippet() != null ? View.VISIBLE : View.GONE);
		if (close != null) {
			close.setVisibility(showClose ? View.VISIBLE : View.GONE);
		}
		if (disclosure != null) {
			disclosure.setVisibility(showDisclosure ? View.VISIBLE : View.GONE);
		}
		Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
		Rect bounds = marker.getBounds();
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, bounds.top);
		if (balloon.getParent() == null) {
			mapView.addView(balloon, params);
		} else {
			balloon.setLayoutParams(params);
		}
	}

	private static int resource(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
