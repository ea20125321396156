package app.sysavia;

import android.util.Log;

import c3.i_2;

import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadFailureLogger implements S2.e_2 {
    @Override
    public final void a(i_2 imageRequest, c3.e_2 imageResult) {
        Intrinsics.checkNotNullParameter(imageRequest, "request");
        Intrinsics.checkNotNullParameter(imageResult, "result");
        Throwable error = imageResult.c;
        // Only this exception type carries an HTTP response; other errors log HTTP=null.
        b3.e_2 imageLoadException = error instanceof b3.e_2 ? (b3.e_2) error : null;
        y_2 httpResponse = imageLoadException != null ? imageLoadException.k : null;
        // The error is dereferenced unconditionally, so a result reaching here must carry a
        // non-null throwable.
        Log.w("ImageLoading", "Image failed: " + error.getClass().getSimpleName() + ", HTTP=" + (httpResponse != null ? Integer.valueOf(httpResponse.n) : null));
    }
}
