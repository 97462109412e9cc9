/*
 * Supplies the factory that a RequestManagerRetriever uses, so each request manager it builds is
 * an AppRequestManager given the same Glide instance, lifecycle, tree node and context.
 */
package com.bumptech.glide;

import android.content.Context;

import app.camera.dialog.AppRequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @Override
    public final RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        return new AppRequestManager(glide, lifecycle, requestManagerTreeNode, context);
    }

}
