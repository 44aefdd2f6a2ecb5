package com.taltania.zcanitappenterprise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.springframework.web.util.UriComponentsBuilder;

import static com.taltania.zcanitappenterprise.utils.Constants.BASE_URI;
import static com.taltania.zcanitappenterprise.utils.Constants.FILES_SERVICE_URL;

/**
 * Builds image URLs for the files service, holds the shared Picasso client, and decodes or rotates
 * local photos.
 */
public class ImageUtils {
    //    Cache para las imagenes
    private static final int CACHE_SIZE = 1024 * 1024 * 10;

    /**
     * Target size for sampling in decodeSampledBitmap. The decoded image stays at least this big
     * on both sides whenever the source is.
     */
    private static final int WIDTH_REQ = 500;

    private static final int HEIGHT_REQ = 500;

    private static Picasso picassoInstance;

    /**
     * Obtiene el URL del perfil del usuario para odtener su imagen.
     *
     * @param profileId El id del perfil.
     * @return El URL para acceder a la imagen.
     */
    public static String getImageProfileUrl(Integer profileId) {
        // fromHttpUrl needs an absolute http or https URL, so BASE_URI must keep its scheme.
        // encode() percent-encodes the query value.
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BASE_URI + FILES_SERVICE_URL + "/getUserAppProfileImage")
                .queryParam("profileId", profileId);
        return builder.build().encode().toUri().toString();
    }

    /**
     * Obtiene el URL del perfil del cliente para odtener su imagen.
     *
     * @param customerId El id del cliente.
     * @return El URL para acceder a la imagen.
     */
    public static String getImageCustomerUrl(Integer customerId) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BASE_URI + FILES_SERVICE_URL + "/getUserAppProfileImageByCustomerId")
                .queryParam("customerId", customerId);
        return builder.build().encode().toUri().toString();
    }

    /**
     * Obtiene el URL del perfil empresarial del usuario para odtener su imagen.
     *
     * @param enterpriseId El id de la empresa.
     * @return El URL para acceder a la imagen.
     */
    public static String getEnterpriseImageUrl(Integer enterpriseId) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BASE_URI + FILES_SERVICE_URL + "/getEnterpriseImage")
                .queryParam("enterpriseId", enterpriseId);
        Log.d("enterpriseImage", "getEnterpriseImageUrl: " + builder.build().encode().toUri().toString());
        return builder.build().encode().toUri().toString();
    }

    /**
     * Obtiene el URL del perfil del usuario administrador de la empresa para odtener su imagen.
     *
     * @param userEnterpriseId El id del administrador de la empresa.
     * @return El URL para acceder a la imagen.
     */
    public static String getUserEnterpriseImageUrl(Integer userEnterpriseId) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BASE_URI + FILES_SERVICE_URL + "/getUserEnterpriseImage")
                .queryParam("userEnterpriseId", userEnterpriseId);
        Log.d("userEnterpriseImage", "getUserEnterpriseImageUrl: " + builder.build().encode().toUri().toString());
        return builder.build().encode().toUri().toString();
    }

    /**
     * Obtiene el URL del producto.
     *
     * @param productId El id del producto.
     * @return El URL para acceder a la imagen.
     */
    public static String getImageProductUrl(Integer productId) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(BASE_URI + FILES_SERVICE_URL + "/getProductImage")
                .queryParam("productId", productId);
        Log.d("productImage", "getProductImageUrl: " + builder.build().encode().toUri().toString());
        return builder.build().encode().toUri().toString();
    }

    /**
     * @return Devuelve la instancia del cliente para obtener las imagenes.
     */
    public static Picasso getPicasso(final String username, final String password, Context context) {
        // Created only on the first call. Later calls ignore their username, password and context
        // until setPicassoInstance replaces the instance.
        if (picassoInstance == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            // Picasso then draws its source-color marker on every loaded image.
            builder.indicatorsEnabled(true);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(@NonNull Chain chain) throws IOException {
                            // The header is rebuilt on every request from the credentials captured
                            // at creation.
                            String credentials = username + ":" + password;
                            // NO_WRAP keeps the Base64 text on one line; a line break would split
                            // the header value.
                            String basic = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                            Request request = chain.request();
                            Request authenticatedRequest = request.newBuilder().header("Authorization", basic).build();
                            return chain.proceed(authenticatedRequest);
                        }
                    })
                    .cache(new Cache(context.getCacheDir(), CACHE_SIZE))
                    .build();
            picassoInstance = builder.downloader(new OkHttp3Downloader(client)).build();
        }

        return picassoInstance;
    }

    /**
     * Passing a new instance lets different credentials take effect. Passing null makes the next
     * getPicasso call build a fresh client.
     */
    public static void setPicassoInstance(Picasso picassoInstance) {
        ImageUtils.picassoInstance = picassoInstance;
    }

    public static Bitmap checkImageRotation(Bitmap photo, String imagePath) throws IOException {
        ExifInterface exifInterface = new ExifInterface(imagePath);
        // The default 0 is returned when the tag is missing. That value, and any orientation not
        // listed below, returns the bitmap unchanged.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                photo = rotateImage(photo, 270);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                photo = rotateImage(photo, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                photo = rotateImage(photo, 180);
                break;
        }
        return photo;
    }

    private static Bitmap rotateImage(Bitmap photo, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This returns a new bitmap. With filter set to true, the rotated pixels are smoothed.
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    public static Bitmap decodeSampledBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixel memory.
        options.inJustDecodeBounds = true;

        // If the file cannot be decoded, the sizes are -1. The sample size then stays 1, and the
        // second decode returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Example: for 4000x3000 the halves are 2000x1500. The size goes 1 to 2 to 4 and stops
        // because 1500/4 = 375 < 500, so the result is decoded at 1000x750.
        options.inSampleSize = calculateInSampleSize(options, WIDTH_REQ, HEIGHT_REQ);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth,
                                             final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The sample size only grows in powers of two. It stops at the largest one that keeps
            // both dimensions at or above the request.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
