/*
 * Logs a warning each time a Coil image request fails, giving the exception's simple class name
 * and, for HTTP failures only, the response status code.
 */
package app.sysavia;

import android.util.Log;

import coil.EventListener;
import coil.network.HttpException;
import coil.request.ErrorResult;
import coil.request.ImageRequest;

import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadFailureLogger implements EventListener {
    @Override
    public final void onError(ImageRequest imageRequest, ErrorResult imageResult) {
        Intrinsics.checkNotNullParameter(imageRequest, "request");
        Intrinsics.checkNotNullParameter(imageResult, "result");
        Throwable error = imageResult.getThrowable();
        // Only HttpException carries a response; every other failure is logged with "HTTP=null",
        // for example "Image failed: IOException, HTTP=null".
        HttpException imageLoadException = error instanceof HttpException ? (HttpException) error : null;
        Response httpResponse = imageLoadException != null ? imageLoadException.getResponse() : null;
        Log.w("ImageLoading", "Image failed: " + error.getClass().getSimpleName() + ", HTTP=" + (httpResponse != null ? Integer.valueOf(httpResponse.code()) : null));
    }
}
