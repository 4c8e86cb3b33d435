/*
 * Stand-in for Unity's live wallpaper player (com.lostpolygon.unity.livewallpaper), an engine that is
 * not rebuilt here: a WallpaperService whose engine fills the screen with one plain colour and
 * reports each visibility change to onVisibility.
 */
package com.lostpolygon.unity.livewallpaper;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class UnityWallpaperService extends WallpaperService {

	/** Called by the engine when the wallpaper is shown or hidden. */
	public void onVisibility(boolean isVisible) {
	}

	@Override
	public Engine onCreateEngine() {

		return new PlainEngine();
	}

	class PlainEngine extends Engine {

		@Override
		public void onVisibilityChanged(boolean visible) {

			onVisibility(visible);
		}

		@Override
		public void onSurfaceRedrawNeeded(SurfaceHolder holder) {

			Canvas canvas = holder.lockCanvas();
			if (canvas == null)
				return;
			canvas.drawColor(0xff1565c0);
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
