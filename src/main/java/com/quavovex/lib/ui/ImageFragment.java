/*
 * Shows one drawable resource as a decoded bitmap in a plain ImageView, and keeps the resource id
 * across recreation under the "imageId" key. The bitmap is recycled when the view or the fragment
 * is destroyed, and onResume decodes it again if it was recycled.
 */
package com.quavovex.lib.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageFragment extends Fragment {
    private ImageView imageView;
    private int imageResourceId;

    /**
     * For the system, which makes the fragment again and hands it its saved state.
     */
    public ImageFragment()
    {
    }

    /**
     * The id lives only in this field until onSaveInstanceState stores it; an instance the system
     * recreates gets it back in onCreateView.
     */
    public ImageFragment(int imageId)
    {
        imageResourceId = imageId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("imageId", imageResourceId);
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null)
            imageResourceId = savedInstanceState.getInt("imageId");

        imageView = new ImageView(getActivity());
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResourceId));

        return imageView;
    }
    
	@Override
	public void onResume () {
		super.onResume();
		// reload the image if its bitmap was recycled
	    if ( (((BitmapDrawable)imageView.getDrawable()).getBitmap() == null) || (((BitmapDrawable)imageView.getDrawable()).getBitmap().isRecycled()))
        {
	    	imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResourceId)); 
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyDrawable();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyDrawable();
	}
	
	/**
	 * Runs from both onDestroyView and onDestroy; the first call clears the drawable, so the
	 * second finds it null and recycles nothing.
	 */
	void destroyDrawable(){
        if(imageView!=null && imageView.getDrawable()!=null)
        {
            ((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
            imageView.setImageDrawable(null);
        }
	}
}
