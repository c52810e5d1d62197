/*
 * A Picasso request transformer that rewrites http and https image URLs for requests that have a
 * target size. It appends a suffix that encodes that size. All other requests are returned
 * unchanged.
 */
package cn.ixbetec.common.utils;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

public class NginxRequestTransformer implements Picasso.RequestTransformer {

    @Override
    public Request transformRequest(Request request) {
        // Requests for a resource id have no URI to rewrite.
        if (request.resourceId != 0) return request;

        Uri uri = request.uri;
        String scheme = uri.getScheme();

        if (!("https".equals(scheme) || "http".equals(scheme))) {
            return request;
        }
        if (request.hasSize()) {
            final Request.Builder newRequest = request.buildUpon();
            String imgUrl = uri.toString();
            // Paths without a dot are left unchanged.
            if (uri.getPath().indexOf('.') != -1) {
                String nginxEx = "!" + (request.centerInside ? "t" : "m") + request.targetWidth + "x" + request.targetHeight +
                        (uri.getPath().substring(uri.getPath().indexOf(".")));
                String newImageUrl = imgUrl + nginxEx;
                newRequest.setUri(Uri.parse(newImageUrl));
                request = newRequest.build();
            }
        }
        return request;
    }

}
