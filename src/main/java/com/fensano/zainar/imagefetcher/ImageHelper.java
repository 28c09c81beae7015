/*
 * Wraps Fresco to load images into SimpleDraweeView from URLs, files or resource ids. initFresco
 * must run first, because every other helper goes through Fresco's pipeline. Most loaders build an
 * ImageRequest and wrap it in a DraweeController that reuses the view's current controller. The
 * head and resource loaders then add rounding to the view's hierarchy, creating a hierarchy first
 * if the view has none. Further helpers look up an image's file in Fresco's disk caches, clear all
 * caches, and resize a view to match an image's aspect ratio once the final image arrives.
 */
package com.fensano.zainar.imagefetcher;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 图片加载的帮助类
 */
public class ImageHelper {


    /**
     * 该方法必须在所有图片加载显示之前调用
     * 图片加载开源工具Fresco，使用渐进式JPEG配置：逐次扫描解码，从第2次扫描起视为质量足够
     */
    public static void initFresco(Context context) {

        // Decodes every progressive JPEG scan in turn: after scan n, the next scan decoded is n +
        // 1.
        ProgressiveJpegConfig pjpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                return scanNumber + 1;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                // Scan 1 is shown but not marked good enough; from scan 2 on, the image counts as
                // good enough. The last argument is false, so no partial scan is ever flagged as
                // full quality.
                boolean isGoodEnough = (scanNumber >= 2);
                return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
            }
        };
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
                .setProgressiveJpegConfig(pjpegConfig)
                .build();

        // Initialization uses the custom pipeline config, so the progressive settings above apply
        // to every later request.
        Fresco.initialize(context, imagePipelineConfig);
    }

    /**
     * 加载网络头像，圆角样式
     *
     * @param url     头像路径
     */
    public static void loadHeadFillet(Context context, String url, int gender, SimpleDraweeView draweeView) {
        Uri uri = Uri.parse(url);
        loadHeadFillet(context, gender, draweeView, uri);
    }


    /**
     * 加载头像，圆角样式
     */
    private static void loadHeadFillet(Context context, int gender, SimpleDraweeView draweeView, Uri uri) {

        // The request starts before the rounding is set; rounding is a property of the hierarchy,
        // so it still applies to the image when it arrives.
        loadProgressive(draweeView, uri);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        // Creates and attaches a default hierarchy if the view has none, so setting rounding
        // parameters never targets a missing hierarchy.
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            draweeView.setHierarchy(hierarchy);
        }
        // Each corner is rounded with a radius of 6 pixels.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(6f);
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * 加载头像
     */
    public static void loadHeadFillet(String url, int gender, SimpleDraweeView draweeView) {
        loadHeadFillet(draweeView.getContext(), url, gender, draweeView);
    }

    /**
     * 加载显示图，圆角样式，img无进度条
     */
    public static void loadPhotoFillet(File file, SimpleDraweeView img) {
        Uri uri = Uri.fromFile(file);
        loadHeadFillet(img.getContext(), 0, img, uri);
    }

    /**
     * 加载网络头像，圆形样式
     */
    public static void loadHeadCircle(Context context, String url, int gender, SimpleDraweeView draweeView) {
        Uri uri = Uri.parse(url);
        loadProgressive(draweeView, uri);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            draweeView.setHierarchy(hierarchy);
        }
        // Rounds the image into a circle, unlike the 6 px corners used by the fillet loaders.
        RoundingParams roundingParams = RoundingParams.asCircle();
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * 加载头像
     */
    public static void loadHeadCircle(String url, int gender, SimpleDraweeView draweeView) {
        loadHeadCircle(draweeView.getContext(), url, gender, draweeView);
    }


    /**
     * 加载相册，先显示低分辨率图，再显示高分辨率图
     */
    public static void loadPhotoSuccessively(String loresUrl, String hiresUrl, int gender, SimpleDraweeView draweeView) {
        Uri loresUri = Uri.parse(loresUrl);
        Uri hiresUri = Uri.parse(hiresUrl);
        // Fresco shows the low-res image while the high-res one loads, then replaces it.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(loresUri))
                .setImageRequest(ImageRequest.fromUri(hiresUri))
                .setOldController(draweeView.getController())
                .build();

        draweeView.setController(controller);
        // Only makes sure a hierarchy exists; unlike the head loaders, this method applies no
        // rounding.
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(draweeView.getContext().getResources()).build();
            draweeView.setHierarchy(hierarchy);
        }
    }

    /**
     * 按顺序加载第一个可用的图片，圆形样式
     */
    public static void loadHeadAlternative(String loresUrl, String hiresUrl, int gender, SimpleDraweeView draweeView) {
        Uri loresUri = Uri.parse(loresUrl);
        Uri hiresUri = Uri.parse(hiresUrl);

        ImageRequest[] requests = {
                ImageRequest.fromUri(loresUri),
                ImageRequest.fromUri(hiresUri),
        };

        // Requests are tried in array order, so the low-res image is shown if it is available and
        // the high-res one is used otherwise.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(draweeView.getContext().getResources()).build();
            draweeView.setHierarchy(hierarchy);
        }
        RoundingParams roundingParams = RoundingParams.asCircle();
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * 加载照片类，大图，无进度条
     */
    public static void loadPhoto(Context context, String url, SimpleDraweeView img) {
        Uri uri = Uri.parse(url);
        loadProgressive(img, uri);
    }

    /**
     * 加载照片类，大图，无进度条
     */
    public static void loadPhoto(String url, SimpleDraweeView img) {
        loadPhoto(img.getContext(), url, img);

    }

    /**
     * 加载照片类，大图，无进度条
     */
    public static void loadPhoto(File file, SimpleDraweeView img) {
        loadPhoto(img.getContext(), file, img);

    }

    /**
     * 加载照片类，大图，文件存在时才加载
     */
    public static void loadPhoto(Context context, File file, SimpleDraweeView img) {
        // If the file is missing, nothing is loaded and the view keeps whatever it showed before.
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            loadProgressive(img, uri);
        }
    }

    /**
     * 给jpg图片使用渐进式加载
     */
    private static void loadProgressive(SimpleDraweeView img, Uri uri) {
        // 给jpg图片使用渐进式加载
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        // 根据请求构造controller
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                // 使这个新的控制器可以重用旧的控制器的图像和尺寸，
                // 以避免在网络请求，记忆复用，磁盘缓存期间闪烁。
                .setOldController(img.getController())
                .build();
        //给构造的controller设置到img中去
        img.setController(controller);
    }

    /**
     * 加载本地资源图片
     */
    public static void loadResource(int resId, SimpleDraweeView draweeView) {
        Uri uri = Uri.parse("res://" + draweeView.getContext().getPackageName() + "/" + resId);
        draweeView.setImageURI(uri);
    }


    /**
     * 加载本地资源图片，圆形样式
     */
    public static void loadResCircle(int resId, SimpleDraweeView draweeView) {
        Uri uri = Uri.parse("res://" + draweeView.getContext().getPackageName() + "/" + resId);
        draweeView.setImageURI(uri);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(draweeView.getContext().getResources()).build();
            draweeView.setHierarchy(hierarchy);
        }
        RoundingParams roundingParams = RoundingParams.asCircle();
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * 加载Gif图片
     */
    private static void loadGifImg(SimpleDraweeView img, Uri uri, boolean isAutoPlay) {
        // No progressive rendering here, since animated images are decoded as a whole.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(img.getController())
                //设置是否自动播放动画
                .setAutoPlayAnimations(isAutoPlay)
                .build();
        img.setController(controller);
    }

    /**
     * 加载Gif图片  本地文件
     */
    public static void loadGifImg(File file, SimpleDraweeView img) {
        Uri uri = Uri.fromFile(file);
        // Animations on a local file start playing as soon as the image is set.
        loadGifImg(img, uri, true);
    }


    /**
     * 加载Gif图片 从Res中读取
     */
    public static void loadGifToRes(int res, SimpleDraweeView gifImg) {
        Uri uri = Uri.parse("res://" + gifImg.getContext().getPackageName() + "/" + res);
        loadGifImg(gifImg, uri, true);

    }


    /**
     * 获得在本地磁盘中缓存的图片文件(来自于Fresco)
     */
    public static File getCachedImageOnDisk(String url) {
        File localFile = null;

        // A null or empty URL skips the lookup and returns null.
        if (!TextUtils.isEmpty(url)) {
            //本地
            Uri uri = Uri.parse(url);
            // Derives the same encoded cache key that Fresco used when it stored the image, so the
            // lookup finds the cached entry.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri));

            // Checks the main disk cache first, then the small-image cache. If neither holds the
            // key, the method returns null.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                localFile = ((FileBinaryResource) resource).getFile();
            }
        }
        return localFile;
    }


    /**
     * 清除缓存
     */
    public static void clearFrescoCache() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Clears both the memory and disk caches of the pipeline.
        imagePipeline.clearCaches();
    }


    /**
     * 加载图片，图片加载完成后根据图片的宽高比调整SimpleDraweeView的高度。
     *
     * @param url 图片地址
     * @param sv  SimpleDraweeView
     */
    public static void loadPhotoAdjustSize(String url, final SimpleDraweeView sv) {

        Uri uri = Uri.parse(url);

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        // Resizing waits until the final image is set, because its real width and height are only
        // known then.
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    ImageInfo imageInfo,
                    Animatable anim) {
                // If the image info is null, the view is left at its current size.
                if (imageInfo == null) {
                    return;
                }
                adjustView(sv, imageInfo);
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setImageRequest(imageRequest)
                .setOldController(sv.getController())
                .build();

        sv.setController(controller);
    }


    /**
     * Sets the height to WRAP_CONTENT and the aspect ratio to width / height, so the width fixes
     * the height. For example, an 800x600 image gives 1.333, and a 300 px wide view becomes 225 px
     * tall. The float cast is needed because integer division would give 800/600 = 1. The view
     * must already have layout params.
     */
    public static void adjustView(SimpleDraweeView sv, ImageInfo imageInfo) {
        ViewGroup.LayoutParams layoutParams = sv.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sv.setLayoutParams(layoutParams);

        float aspect = imageInfo.getWidth() / (float) imageInfo.getHeight();
        sv.setAspectRatio(aspect);
    }


}
