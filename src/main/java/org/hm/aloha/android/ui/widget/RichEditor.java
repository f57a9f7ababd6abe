package org.hm.aloha.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A rich text editor over an EditText: the content is read and written as HTML (text, line breaks
 * and images), and every edit reports the current HTML to the OnTextChangeListener.
 * <p>
 * Images are ImageSpans whose source is the image URL, so the HTML written for them is
 * &lt;img src="url"&gt;. Each image is fetched with Universal Image Loader and scaled to the
 * editor's content width; until it arrives, an empty box of that width stands in for it.
 */
public class RichEditor extends EditText {

    public interface AfterInitialLoadListener {
        void onAfterInitialLoad(boolean isReady);
    }

    public interface OnTextChangeListener {
        void onTextChange(String html);
    }

    private OnTextChangeListener mTextChangeListener;

    private final Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return loadImage(source);
        }
    };

    public RichEditor(Context context) {
        super(context);
        init();
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChange(toHtml(s));
                }
            }
        });
    }

    public void setEditorFontColor(int color) {
        setTextColor(color);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /**
     * The editor is ready as soon as it is attached to its window; the listener is told so once,
     * with true, from the UI thread after the call.
     */
    public void setOnInitialLoadListener(final AfterInitialLoadListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAfterInitialLoad(true);
            }
        });
    }

    /**
     * Replaces the content with the given HTML; the text change listener then receives the
     * editor's own HTML for it.
     */
    @SuppressWarnings("deprecation")
    public void setHtml(String html) {
        setText(Html.fromHtml(html == null ? "" : html, mImageGetter, null));
        setSelection(getText().length());
    }

    /**
     * Puts the image at the cursor, replacing any selected text. Only the URL is kept: the HTML
     * written for an image has no alt text.
     */
    public void insertImage(String url, String alt) {
        Editable text = getText();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        if (selStart < 0 || selEnd < 0) {
            selStart = selEnd = text.length();
        }
        int start = Math.min(selStart, selEnd);
        int end = Math.max(selStart, selEnd);
        SpannableStringBuilder image = new SpannableStringBuilder("\uFFFC");
        image.setSpan(new ImageSpan(loadImage(url), url), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.replace(start, end, image);
        setSelection(Math.min(start + 1, text.length()));
    }

    @SuppressWarnings("deprecation")
    private static String toHtml(Spanned text) {
        return Html.toHtml(text);
    }

    private int contentWidth() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels - getCompoundPaddingLeft() - getCompoundPaddingRight();
        }
        return Math.max(1, width);
    }

    /**
     * Returns the drawable that shows the image at source; its picture is filled in when the load
     * finishes.
     */
    private Drawable loadImage(String source) {
        final UrlDrawable drawable = new UrlDrawable();
        int width = contentWidth();
        drawable.setBounds(0, 0, width, width / 2);
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (source != null && source.length() > 0 && imageLoader.isInited()) {
            imageLoader.loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        showLoadedImage(drawable, loadedImage);
                    }
                }
            });
        }
        return drawable;
    }

    private void showLoadedImage(UrlDrawable drawable, Bitmap bitmap) {
        int width = contentWidth();
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * width / Math.max(1, bitmap.getWidth())));
        BitmapDrawable picture = new BitmapDrawable(getResources(), bitmap);
        picture.setBounds(0, 0, width, height);
        drawable.picture = picture;
        drawable.setBounds(0, 0, width, height);

        // Setting the span again makes the text lay out anew with the image's real height. This
        // changes no text, so the text change listener is not called.
        Editable text = getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        for (ImageSpan span : spans) {
            if (span.getDrawable() == drawable) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(span, start, end, flags);
            }
        }
        invalidate();
    }

    /**
     * Stands in for an image until it is loaded, then draws it.
     */
    private static class UrlDrawable extends Drawable {
        Drawable picture;

        @Override
        public void draw(Canvas canvas) {
            if (picture != null) {
                picture.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
