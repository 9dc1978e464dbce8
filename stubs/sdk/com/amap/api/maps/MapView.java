/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

/** A plain view that draws the map's markers as dots, its circles and its lines. */
public class MapView extends FrameLayout {
	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(232, 240, 224));
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle b) { }
	public void onResume() { }
	public void onPause() { }
	public void onSaveInstanceState(Bundle b) { }
	public void onDestroy() { }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection p = map.getProjection();
		for (Object o : map.overlays) {
			if (o instanceof Circle) {
				Circle c = (Circle) o;
				Point s = p.toScreenLocation(c.options.center);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.argb(60, 33, 150, 243));
				canvas.drawCircle(s.x, s.y, 40, paint);
			} else if (o instanceof Polyline) {
				paint.setColor(Color.rgb(33, 150, 243));
				paint.setStrokeWidth(4);
				Point prev = null;
				for (com.amap.api.maps.model.LatLng ll : ((Polyline) o).options.points) {
					Point s = p.toScreenLocation(ll);
					if (prev != null) {
						canvas.drawLine(prev.x, prev.y, s.x, s.y, paint);
					}
					prev = s;
				}
			} else if (o instanceof Marker && ((Marker) o).isVisible() && ((Marker) o).getPosition() != null) {
				Point s = p.toScreenLocation(((Marker) o).getPosition());
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(244, 67, 54));
				canvas.drawCircle(s.x, s.y, 12, paint);
			}
		}
	}
}
