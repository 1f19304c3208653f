/*
 * Static helpers that fill views and show or hide them, load images through Volley or Picasso, and
 * render HTML in a WebView. Several helpers rely on a fixed child layout: setViewDescription,
 * setBitmap and the select methods write to child 2 as a TextView, and setBitmap also treats child
 * 3 as an ImageView. The text setters hide a field left empty, along with the view just before an
 * EditText or, when asked, a TextView's parent.
 */
package uz.asdgroup.spot.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.storage.models.Pay;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.models.options.Requests;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.views.adapters.DialogAdapterTtl;

public class ViewUtils {
    /**
     * Decodes the raw bytes stored under key in the Volley request queue's cache. A missing entry
     * throws inside the try and gives null, and data that cannot be decoded also gives null.
     */
    public static Bitmap getFromCache(String key) {
        RequestManager requestManager = RequestManager.getInstance(SpotApplication.appContext);
        requestManager.getImageLoader();
        Bitmap bitmap = null;
        try {
            byte[] cachedArray = requestManager.getRequestQueue().getCache().get(key).data;
            bitmap = BitmapFactory.decodeByteArray(cachedArray, 0, cachedArray.length);
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
        return bitmap;
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the button to zero scale and alpha but leaves its visibility unchanged.
     */
    public static void hideFloatingActionButton(View fab) {
        if (fab != null) {
            ViewCompat.animate(fab).translationY(0).scaleX(0).scaleY(0).alpha(0).setInterpolator(new FastOutSlowInInterpolator()).setListener(null);
        }
    }

    /**
     * The view always gets the full screen width. width and height only set the aspect ratio
     * passed to AppUtils.getScaleHeight together with that screen width. The view must already
     * have layout params.
     */
    public static void resizeView(View view, int width, int height) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = AppUtils.getScreenWidth();
            layoutParams.height = AppUtils.getScaleHeight(width, height, layoutParams.width);
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    }

    /**
     * Finds the trees for the given ids and writes their names in the current language, separated
     * by commas, into child 2. If nothing matches, the text is empty, and setViewDescription then
     * keeps the old text.
     */
    public static void selectCategories(List<Integer> categoryIds, ViewGroup viewGroup, CategoriesDB categoriesDB) {
        if (viewGroup != null && categoriesDB.get() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            List<OptionComponents.Trees> trees = new ArrayList<>();
            CategoriesDB.findByIds(trees, categoryIds, categoriesDB.get().trees);
            String separator = "";
            for (OptionComponents.Trees tree : trees) {
                stringBuilder.append(separator);
                stringBuilder.append(tree.getName(SpotApplication.getLang()));
                separator = ", ";
            }
            setViewDescription(viewGroup, 2, stringBuilder.toString());
        }
    }

    /**
     * Lists the names of schemes whose value is true, so A and B both true give "A, B". If none is
     * true, the not-selected string is shown. A null list changes nothing.
     */
    public static void selectPayTypes(List<Pay> paySchemes, ViewGroup viewGroup) {
        if (paySchemes != null) {
            String delimiter = "";
            StringBuilder value = new StringBuilder();
            for (Pay pay : paySchemes) {
                if (pay.value) {
                    value.append(delimiter).append(pay.name);
                    delimiter = ", ";
                }
            }
            Resources resources = SpotApplication.appContext.getResources();
            if (value.length() > 0) {
                setViewDescription(viewGroup, 2, value.toString());
            } else {
                setViewDescription(viewGroup, 2, resources.getString(R.string.not_selected));
            }
        }
    }

    /**
     * Shows the selected choice's name in the current language, or the not-selected string when
     * nothing is selected. A null adapter changes nothing.
     */
    public static void selectTtl(DialogAdapterTtl ttlAdapter, ViewGroup viewGroup) {
        if (ttlAdapter != null) {
            Resources resources = SpotApplication.appContext.getResources();
            Requests.Choices selectedItem = ttlAdapter.getSelectedItem();
            if (selectedItem != null) {
                setViewDescription(viewGroup, 2, selectedItem.getName(SpotApplication.getLang()));
            } else {
                setViewDescription(viewGroup, 2, resources.getString(R.string.not_selected));
            }
        }
    }

    /**
     * Returns false without touching the view when the view or url is missing. Otherwise it loads
     * through the shared Volley ImageLoader, with the placeholder shown while loading and on
     * error.
     */
    public static boolean setBackground(NetworkImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return false;
        }
        RequestManager.getInstance(SpotApplication.appContext);
        ImageLoader imageLoader = RequestManager.getInstance(SpotApplication.appContext).getImageLoader();
        imageView.setVisibility(View.VISIBLE);
        imageView.setDefaultImageResId(R.drawable.placeholder);
        imageView.setErrorImageResId(R.drawable.placeholder);
        imageView.setImageUrl(url, imageLoader);
        return true;
    }

    /**
     * A non-null target takes precedence, and the view is then left untouched. Only in the view
     * case is the view made visible. With neither a target nor a view, it returns false.
     */
    public static boolean setBackgroundPicasso(ImageView imageView, String url, Target bitmapTarget) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        RequestCreator creator = Picasso.with(SpotApplication.appContext).load(url);
        creator.placeholder(R.drawable.placeholder);
        if (bitmapTarget == null && imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            creator.into(imageView);
            return true;
        } else if (bitmapTarget == null) {
            return false;
        } else {
            creator.into(bitmapTarget);
            return true;
        }
    }

    /**
     * Child 3 gets the bitmap and is shown, or is emptied and hidden when the bitmap is null.
     * Child 2 shows the text, or is hidden when the text is empty. Child 3 must exist and be an
     * ImageView.
     */
    public static void setBitmap(ViewGroup viewGroup, Bitmap bitmap, String text) {
        if (viewGroup != null) {
            ImageView imageView = (ImageView) viewGroup.getChildAt(3);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
            }
            TextView textView = (TextView) viewGroup.getChildAt(2);
            if (textView != null && !TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else if (textView != null && TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows htmlText as a static page, with scrollbars, JavaScript, zoom and caching turned off
     * and the fixed user agent string below.
     */
    public static void setHtml(WebView webView, String htmlText) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36 ExampleApp");
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadDataWithBaseURL("", htmlText, "text/html", "UTF-8", null);
    }

    /**
     * Returns whether text was shown. For null or empty text, the field is cleared and hidden
     * along with the sibling just before it.
     */
    public static boolean setText(EditText editText, String text) {
        if (editText == null || TextUtils.isEmpty(text)) {
            if (editText != null) {
                editText.setText("");
                editText.setVisibility(View.GONE);
                ViewGroup viewGroup = (ViewGroup) editText.getParent();
                if (viewGroup == null) {
                    return false;
                }
                // Also hide the view placed right before the field (its label)
                View label = viewGroup.getChildAt(viewGroup.indexOfChild(editText) - 1);
                // For a field at index 0 the index is -1, getChildAt returns null, and no label is
                // hidden.
                if (label != null) {
                    label.setVisibility(View.GONE);
                }
            }
            return false;
        }
        editText.setText(text);
        editText.setVisibility(View.VISIBLE);
        return true;
    }

    public static boolean setText(TextView textView, String text) {
        // Shows or hides only the view itself and leaves its parent alone.
        return setText(textView, text, false);
    }

    /**
     * Returns whether text was shown. With gone set, empty text also hides the parent and other
     * text shows it.
     */
    public static boolean setText(TextView textView, String text, Boolean gone) {
        if (textView == null || TextUtils.isEmpty(text)) {
            if (textView != null) {
                textView.setText("");
                textView.setVisibility(View.GONE);
                ViewGroup viewGroup = (ViewGroup) textView.getParent();
                if (viewGroup != null && gone) {
                    viewGroup.setVisibility(View.GONE);
                }
            }
            return false;
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        if (textView.getParent() != null && gone) {
            ((ViewGroup) textView.getParent()).setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Empty text leaves the child's current text as it is rather than clearing it. The child at
     * childAt must be a TextView.
     */
    public static void setViewDescription(ViewGroup viewGroup, int childAt, String text) {
        if (viewGroup != null && !TextUtils.isEmpty(text)) {
            TextView textView = (TextView) viewGroup.getChildAt(childAt);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    public static void showFloatingActionButton(View fab) {
        if (fab != null) {
            // Restores full scale and alpha. translationY(1.0F) leaves the button shifted down by
            // one pixel.
            ViewCompat.animate(fab).translationY(1.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setInterpolator(new FastOutSlowInInterpolator()).setListener(null);
        }
    }

    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the single-view form, each element must be non-null. A null or empty array does
     * nothing.
     */
    public static void visible(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
