/*
 * Loads a Bitmap from a URL for notifications, and resolves Android resource ids that carry the
 * "zallefen_" prefix. drawableFromUrl fetches over HTTP and decodes the stream. When that gives no
 * bitmap, it uses either the application icon or an image embedded as base64 instead. One flag
 * picks which fallback is used and also turns on downsampling of the download. getIdentifier turns
 * a missing resource into a checked PANotificationMissindIdException, so a zero id never reaches
 * callers. The class keeps no state besides two constants.
 */
package mobi.zallefen.contentnetwork.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zallefen.contentnetwork.exceptions.PANotificationMissindIdException;
import mobi.zallefen.contentnetwork.utils.PALogger;

public class PANotificationUtils {
    /**
     * Fallback image used when a download fails and the caller did not ask for the app icon.
     */
    private static final String PLACEHOLDER_IMAGE_BASE64 = "/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAAYEBAQFBAYFBQYJBgUGCQsIBgYICwwKCgsKCgwQDAwMDAwMEAwODxAPDgwTExQUExMcGxsbHB8fHx8fHx8fHx//2wBDAQcHBw0MDRgQEBgaFREVGh8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx8fHx//wAARCADYAQQDAREAAhEBAxEB/8QAHAABAAIDAQEBAAAAAAAAAAAAAAQGAQMFBwII/8QAORABAAIBAgQCBwcCBQUAAAAAAAECAwQRBQYSITFBE1FhcYGRoQciMjNCscEUYhZSU3LRI0OCkuH/xAAUAQEAAAAAAAAAAAAAAAAAAAAA/8QAFBEBAAAAAAAAAAAAAAAAAAAAAP/aAAwDAQACEQMRAD8A/VIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEWifCQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAc3mDNOPh9oidpyWivb1eYKvTJek70tNZ9dZmP2Bvx8T1+P8Oov8Z6v33BIx8wcSpHe9b/7q/wDGwJNOaM0RtfBW0+uLTH02kEmnM+lmI68V6z7Npj94BIx8wcMv45JrP91ZBJx8Q0OXtTPS0+rqjcG+LVnwmJ9wMgAAAAAAAAAAAAAAAAAAAAAAA4XNWWIxYMfnNpt8IjYHB02Oc2ox4o8clor8wdzJyt2/6eo3n1WrtH0kEW/LXEK96zS3sif+QRr8H4nX/sWn3dwRr6fUUna+K0T7YkGuZmPGNgY6okH1TNek70tNJ9dZmP2BauXc2fLoZtltN9rTFLTO87e8HUAAAAAAAAAAAAAAAAAAAAAABVubMsTq8NI8aUmZ/wDKf/gIfAom/FcG36Z6p+EAuoAAANd9Np8k73xUtPrtWJ/cEDifDuG10mbNbDWtq1mYmvbv5eAKb1guvAMc04Vg38bRNvnO4OgAAAAAAAAAAAAAAAAAAAAAACkcy5ovxfLEforWs/CASOUqTbiF7+VKT9QW8AAAAHK5mydHCcnfabTWPqCkzfsD0XR44x6XDjj9NKx9AbgAAAAAAAAAAAAAAAAAAAa8mp0+P8zJWvvkEPNxrTV3jHE3n5QD74fr8mqvfesVrWI227govFM85OI6m8zvvktG/unYFi5KpE4dVk27zatYn2bAsOo1ODT4py57xjxx42tOwOToeaNHq9fOmiJpWfyslv1T/AO0DRq9dpdJjnJqMlcdfLee8+yIBVeJ836jN1YtHHosc9vST+Ofd6gbeP5skcC4fGS02vkiJvM+MzFdwcDRxGTWYMc94tkpEx7JtG4PS4iIiIjwgAAAAAAAAAAAAAAAAAAAHP41kyU09Oi01ibbWmPVtIOJvO+4MA63Cq9Gjz5vDtPf3QDz+2Wb2m0+NpmZ+ILXwjiOPhfLf9VNOvJky2ilfDefIFe4hxbV6/LOTUX3j9NI/DX3QCLXJatotWZi0TvEx4xILFPO2qjR0x1xR/UxG1s0+HviAcHUazUanJOTPknJefOwPjHPVlpT/NaI+cgsXOdvR5NFgr2pXFvEfHYHN5cpGXjWlrMbxFptPwiZB6KAAAAAAAAAAAAAAAAAAACNxLF6TR5I84jqj4dwVwAHS1Fpwcs6nJE7T6O9on39geedYLJxuvouWeGY6xP3p67bR64kFb9IB1gdYHWCfwHHXPxnSYrfhtk3n4RM/wAAmc4amb8ayU37Yq1rHy3Bu5Hx+k4tfJt2xYpn42nYF8AAAAAAAAAAAAAAAAAAAAtETExPhPiCsajFOLPfHP6bT8vIGsG/mnL/AE/LEU8JyTSnzncHn/WCzabnjJTBj0+bR48mKkRWI38o94N3+JuWM3bNwuazPjO1f4Bjr5Ez959JitPl96NgZjl/ljUTvg4pNInwrM13+oPm/I+TJMzpNbjy18t/H6bglcv8qcQ0PFqajUzS2LHWZras/qntAK1xzUzn4vqskz45Jj5dgWT7PcO9dZqPLeuP5R1fyC4gAAAAAAAAAAAAAAAAAAAA4fGcPTqYvEdrx9YBCpXe0V9c7A0faDn6NFo9N52t1T7qxt/IKN1AdQHUBuBuD7x6jPjnfHlvSf7bTH7SCVg45xfBO+LV5Kz7bTb99wRL5b3va9p3taZm0+uZB6FyDg6OCTl/1strf+v3f4BZQAAAAAAAAAAAAAAAAAAAAQOM4uvSxfzxzHynsDlaOvVqsUf3QD45z5f4hxX+nyaPptbDFotS09O/Vt3j5Apuo5Z4/p/zNHeY9dPvR9AQcuj1uH83T5Mceu1ZgGnqA6gOoDqA6gY6gescqaeMHL+jr52p1z77dwdYAAAAAAAAAAAAAAAAAAAAGvUY/SYL0/zRMArX3q27Ttas+PtgEqnFdbX9fV/ujcG2nGtRH4q1t9AbY4zhv2y4d4+E/uDPTwbXTGO+lrf2TjgGrPyfy7mjvo6Y59ePes/QHOzfZ3wa+/osmXF6vvRb9wc/N9muTefQ66Ir5Renf6SDn5fs947W0xjthyR5T1TX6bAhW5N5jjLGKdJO1p29JExNY385ncHqWkw+g0uLD/p0rXt7I2BtAAAAAAAAAAAAAAAAAAAAABXuJYZx6u8bbVt96vxB8YtFqsv4Mc7eue0fUEzFwTLP5t4r7I7gm4uFaPH4165/u7glVpSkbVrERHqBkAAAAAAAAAAAAAAAAAAAAAAAAAAAGJrWdt4idvDcGQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAf/9k=";

    /**
     * Downsampling factor used only when defaultFallbackIcon is true: BitmapFactory keeps one
     * pixel in 8 along each axis, so an 800x600 source decodes to 100x75 and needs about 1/64 of
     * the memory.
     */
    private static final int IN_SAMPLE_SIZE = 8;

	/**
	 * Decodes the base64 constant to bytes and then to a Bitmap; nothing is cached, so each call
	 * allocates a new bitmap.
	 */
	private static Bitmap getPlaceholderImage() {
        byte[] imageAsBytes = Base64.decode(PLACEHOLDER_IMAGE_BASE64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

	/**
	 * Blocks the calling thread on the HTTP request. Any exception while connecting or reading is
	 * logged and swallowed, and a stream BitmapFactory cannot decode also leaves image null, so
	 * both cases reach the fallback below. The flag does two things: it shrinks the download by
	 * IN_SAMPLE_SIZE, and it picks the app icon over the placeholder.
	 */
	public static Bitmap drawableFromUrl(String url, boolean defaultFallbackIcon, Context context) {
		Bitmap image = null;

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			InputStream input = connection.getInputStream();

			BitmapFactory.Options options = new BitmapFactory.Options(); 
			if (defaultFallbackIcon)
				options.inSampleSize = IN_SAMPLE_SIZE;
			image = BitmapFactory.decodeStream(input, null, options);
		} catch (Exception e) {
			PALogger.log("Got an exception while drawableFromUrl: " + e.getMessage());
		}

		if (image == null) {
            if(defaultFallbackIcon){
                // The icon comes as a Drawable, so it is turned into pixels by drawing it onto a
                // fresh ARGB_8888 bitmap of its intrinsic width and height.
                Drawable draw = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
                Bitmap bitmap = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Setting bounds to the canvas size makes the icon fill that bitmap exactly, with
                // no cropping or padding.
                draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                draw.draw(canvas);
                image = bitmap;
            }
            else {
                // Used when the caller did not ask for the app icon, for example when a small
                // preview image failed to load.
                image = getPlaceholderImage();
            }
        }

		return image;
	}

	/**
	 * Adds the "zallefen_" prefix before looking the name up. For example, what "main_title" with
	 * defType "id" looks up zallefen_main_title in the app's own package.
	 */
	public static int getIdentifier(String what, String defType, Context context) throws PANotificationMissindIdException {
		String stringName = "zallefen_" + what;
		Resources resources = context.getResources();
		int result = resources.getIdentifier(stringName, defType, context.getPackageName());
		// Resources.getIdentifier returns 0 when no resource of that name and type exists in the
		// package, so 0 is the only signal of a missing id.
		if (result == 0) {
			// The message names the value without the prefix, e.g. main_title rather than
			// zallefen_main_title.
			throw new PANotificationMissindIdException(what);
		}

		return result;
	}
}
