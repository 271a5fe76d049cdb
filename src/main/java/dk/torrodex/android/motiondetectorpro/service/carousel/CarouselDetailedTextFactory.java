/*
 * Supplies a ViewSwitcher with views inflated from the carousel details text layout, using the
 * stored context and creating a new view on each makeView call.
 */
package dk.torrodex.android.motiondetectorpro.service.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import dk.torrodex.android.motiondetectorpro.activity.R;

public class CarouselDetailedTextFactory implements ViewSwitcher.ViewFactory {

	private Context context; 
	
	public CarouselDetailedTextFactory(Context context) {
		this.context = context;
	}
	
	@Override
	public View makeView() {
		// Passing no root and false for attaching leaves it to the switcher to add the view.
		View row = LayoutInflater.from(context).inflate(R.layout.main_carousel_details_textswitcher, null, false);
		return row;
	}

}
