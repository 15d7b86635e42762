package com.fenvidex;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Class to load images and cache them for use later
 *
 */
public class ImageCache {

	/**
	 * Failed loads are never cached, so a missing file returns null and is retried on the next
	 * call.
	 */
	private static Hashtable imageCache = new Hashtable();
	// Loads and caches images
	public static Image loadImage(String fileName) {
		// Make sure an existing image is not recreated
        Image image = (Image)imageCache.get(fileName);
        if (image == null) {
			try {
				image = Image.createImage(fileName);
				imageCache.put(fileName, image);
	        } catch (Exception ex) {
	            System.out.println("Error loading " + fileName);
	        }
		}
		
		return (Image)imageCache.get(fileName);
	}
}
