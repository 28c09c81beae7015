/*
 * Fetches categories by building a URL from getCategoryURL without placeholder params, then
 * sending a GET with a null body whose JSON object Gson maps to CategoryResult for the listener.
 */
package com.fensano.zainar.net;

import android.content.Context;

import com.fensano.zainar.net.pojo.CategoryResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetCategoriesService extends BaseNetService<CategoryResult> {

    public GetCategoriesService(Context context) {
        super(context);
    }

    public void getCategories(final ObjectListener<CategoryResult> listenser) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String url = generateUrl(getCategoryURL, params);		//GET url

        sendObjectRequest(url, listenser, CategoryResult.class, null);
    }



}
