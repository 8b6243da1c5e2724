package com.sonyericsson.trackid3.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;

import java.util.ArrayList;

/**
 * Implements the sliding menu with buttons etc.
 * 
 */
public class ActionDialog extends Dialog {
    /**
     * Value corresponding to buttons being placed horisontally, one after the
     * other.
     */
    public static final int HORIZONTAL = 1;

    /**
     * Value corresponding to buttons being placed vertically.
     */
    public static final int VERTICAL = 0;

    private static final String TAG = "com.sonyericsson.suquashi.ActionDialog";

    /**
     * Starts at 0, which is VERTICAL, until setButtonLayout is called.
     */
    private int mButtonOrientation;
    private View mBackground;
    private ViewGroup mButtonContainer;
    private ViewGroup mTextContainer;
    private FrameLayout mMainContainer;
    private ViewGroup mContentContainer;
    private TextView mTextView;
    /**
     * Keeps the exit animation from starting twice. It is read and written only while holding this
     * dialog's lock.
     */
    private boolean mDismissing;
    private ArrayList<Integer> mCloseKeys = new ArrayList<Integer>();
    /**
     * Field initializers run after the Dialog constructor returns, so getContext() already has a
     * value here.
     */
    private LayoutInflater mInflater = LayoutInflater.from(getContext());
    private Resources mResources = getContext().getResources();

    /**
     * Creates a new action dialog with the specified theme.
     * 
     * @param context
     *            the context.
     * @param theme
     *            the theme to be used by the dialog.
     */
    public ActionDialog(Context context ,int theme) {
        super(context, theme);
    }

    /**
     * Creates a new action dialog with the default ActionDialog theme.
     * 
     * @param context
     *            the context to use.
     */
    public ActionDialog(Context context) {
        this(context, R.style.ActionDialog);
    }

    /**
     * Sets how the buttons will be laid out in the dialog.
     * 
     * @param orientation
     *            defines how the buttons should be aligned int the dialog. Can
     *            be either HORIZONTAL or VERTICAL.
     */
    public void setButtonLayout(int orientation) {
        // Only 0 (VERTICAL) and 1 (HORIZONTAL) are accepted. Any other value throws and leaves the
        // current orientation as it was.
        if (orientation < VERTICAL || HORIZONTAL < orientation) {
            throw new IllegalArgumentException("Undefined orientation");
        }
        mButtonOrientation = orientation;
    }

    /**
     * The horizontal variant is used only in landscape with HORIZONTAL buttons. The result is read
     * once, when the content container is first inflated, so setButtonLayout must come before the
     * first addView, setText or show to change it.
     */
    private int getContentContainerLayoutId() {
        int id = R.layout.semc_action_dialog_container;
        try {
            Resources resources = getContext().getResources();
            Configuration config = resources.getConfiguration();
            if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mButtonOrientation == HORIZONTAL)) {
                id = R.layout.semc_action_dialog_container_horizontal;
            } else {
                id = R.layout.semc_action_dialog_container;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Could not get the button container layout id due to "
                    + "configuration error.");
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Read on every addButton call, so each button follows the configuration current at that
     * moment. The container is fixed once it has been inflated.
     */
    private int getButtonContainerLayoutId() {
        int id = R.layout.semc_action_dialog_button;
        try {
            Resources resources = getContext().getResources();
            Configuration config = resources.getConfiguration();
            if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mButtonOrientation == HORIZONTAL)) {
                id = R.layout.semc_action_dialog_button_horizontal;
            } else {
                id = R.layout.semc_action_dialog_button;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Could not get the button layout id due to "
                    + "configuration error.");
            e.printStackTrace();
        }

        return id;
    }

    private int getTextContainerLayoutId() {
        int id = R.layout.semc_action_dialog_text;
        try {
            Resources resources = getContext().getResources();
            Configuration config = resources.getConfiguration();
            if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mButtonOrientation == HORIZONTAL)) {
                id = R.layout.semc_action_dialog_text_horizontal;
            } else {
                id = R.layout.semc_action_dialog_text;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Could not get the text layout id due to "
                    + "configuration error.");
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Sets the view to be used as a container for all buttons.
     * 
     * @param v
     *            a container for all action buttons in the dialog.
     */
    public void setButtonContainer(ViewGroup v) {
        mButtonContainer = v;
    }

    /**
     * Returns a reference to the view used as a container for all buttons.
     * 
     * @return a reference to the container used for all buttons. Might be null
     *         if it wasn't set using setButtonContainer, and the default
     *         container can't be found.
     */
    public ViewGroup getButtonContainer() {
        // Looked up lazily and then cached. A container passed to setButtonContainer before this
        // point replaces the default one for all later addView calls.
        if (mButtonContainer == null) {
            mContentContainer = getContentContainer();
            if (mContentContainer != null) {
                mButtonContainer = (ViewGroup)mContentContainer
                        .findViewById(
                                R.id.semc_container_button_list);
            }
        }
        return mButtonContainer;
    }

    private ViewGroup getTextContainer() {
        if (mTextContainer == null) {
            mContentContainer = getContentContainer();
            if (mContentContainer != null) {
                mTextContainer = (ViewGroup)mContentContainer
                        .findViewById(
                                R.id.semc_container_title_text);
            }
        }
        return mTextContainer;
    }

    /**
     * Inflated without a parent so buttons and text can be added before onCreate runs; onCreate
     * attaches this same instance later.
     */
    private ViewGroup getContentContainer() {
        if (mContentContainer == null) {
            mContentContainer = (ViewGroup)mInflater.inflate(
                    getContentContainerLayoutId(), null, false);
        }
        return mContentContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.semc_action_dialog);
        mBackground = findViewById(R.id.semc_background);
        mMainContainer = (FrameLayout)findViewById(R.id.semc_content);
        // -1 for width and height is MATCH_PARENT, so the content fills the frame.
        mMainContainer.addView(getContentContainer(), -1, -1);
        // A tap on the background dismisses with the exit animation.
        mBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Animation backgroundAnimation = AnimationUtils
                .loadAnimation(getContext(),
                        R.anim.semc_action_dialog_bg_enter);
        Animation contentAnimation = AnimationUtils
                .loadAnimation(getContext(), R.anim.semc_action_dialog_enter);

        mBackground.startAnimation(backgroundAnimation);
        // Not null here, because onCreate builds the content container and always runs before
        // onStart.
        mContentContainer.startAnimation(contentAnimation);
        // Cleared so a dialog shown again after an animated dismiss can animate out again.
        synchronized (this) {
            mDismissing = false;
        }
    }
    /**
     * Adds a key to the list of keys that should close the dialog.
     * 
     * @param keycode
     *            the code of the key to require that the dialog gets cancelled.
     */
    public void addCancellationKey(int keycode) {
        // Duplicate codes are stored but have no extra effect, since only contains is checked.
        mCloseKeys.add(keycode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, Menu and any added keys dismiss with animation and are reported as handled. Other
        // keys get the default Dialog handling.
        boolean cancelled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU
                || mCloseKeys.contains(keyCode)) {
            dismiss();
            cancelled = true;
        } else {
            cancelled = super.onKeyDown(keyCode, event);
        }
        return cancelled;
    }

    /**
     * Repeated calls while the exit animation runs start it only once. The real Dialog.dismiss
     * happens when the content animation ends.
     */
    @Override
    public synchronized void dismiss() {
        if (!mDismissing && mBackground != null) {
            mDismissing = true;
            Animation backgroundAnimation = AnimationUtils
                    .loadAnimation(getContext(),
                            R.anim.semc_action_dialog_bg_exit);

            // Animation object for dismissing the menu content
            Animation contentAnimation = AnimationUtils
                    .loadAnimation(getContext(), R.anim.semc_action_dialog_exit);

            // Include an animation listener to dismiss the dialog when the
            // content animation is completed.
            contentAnimation
                    .setAnimationListener(new Animation.AnimationListener() {
                        // Hides the dialog only after the content exit animation has finished.
                        public void onAnimationEnd(Animation animation) {

                            // Let the real dismiss method handle only the
                            // hiding part when
                            // the animations are done.
                            ActionDialog.super.dismiss();
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });

            // Start all the animations :)
            mBackground.startAnimation(backgroundAnimation);
            // Only the content animation carries the listener, so its end alone decides when the
            // dialog hides.
            mContentContainer.startAnimation(contentAnimation);
        }
    }

    /**
     * Immediately dismisses the dialog without animations etc.
     */
    public void dismissNow() {
        // Skips the animation and does not touch mDismissing.
        super.dismiss();
    }

    /**
     * Adds the specified view to the dialog. No layout will be done on the view
     * passed.
     * 
     * @see #addView(int)
     * @param v
     *            the view to add to the dialog.
     * @return a reference to the view instance passed. This may be helpful in
     *         case the view is a button that one wants to customize.
     */
    public View addView(View v) {
        ViewGroup container = getButtonContainer();
        if (container != null) {
            // If no button container can be found, the view is returned but never attached.
            container.addView(v);
        }
        return v;
    }

    /**
     * Inflates the specified view and adds it to the button container where all
     * things like buttons will be added.
     * 
     * @see #addView(View)
     * @param id
     *            the id of the view to inflate.
     * @return a reference to the view instance inflated. A reference will be
     *         the view inflated in case it's not a button that can be
     *         interacted with directly.
     */
    public View addView(int id) {
        // Passing the container as parent with attach false gives the view that container's layout
        // params. addView(View) then does the actual attach.
        View v = mInflater.inflate(id, getButtonContainer(), false);
        addView(v);
        return v;
    }

    /**
     * Adds a text item to the actiondialog by delegating to setText.
     * 
     * @param text
     *            the text to be added to the dialog. Only a single text is
     *            currently supported, so if more than one is added, the
     *            previously added one will be overwritten.
     * @return a reference to the TextView thats created and added. Since only
     *         one text is supported now, it will be the same one for all calls
     *         to this method.
     * @deprecated Use {@link #setText(CharSequence)} instead.
     */
    @Deprecated
    public TextView addText(CharSequence text) {
        return setText(text);
    }

    /**
     * Adds a text item to the actiondialog by delegating to setText.
     * 
     * @see #addText(CharSequence)
     * 
     * @param id
     *            the id of the text to be added to the dialog.
     * @return a reference to the TextView created. Since only one text is
     *         supported now, this will point to the same instance for all calls
     *         to this method.
     * @deprecated Use {@link #setText(int)} instead.
     */
    @Deprecated
    public TextView addText(int id) {
        return setText(mResources.getText(id));
    }

    /**
     * Sets the text in the dialog. Note that only a single text can be added to
     * the dialog.
     * 
     * @param text
     *            the text to add to the dialog.
     * @return a reference to the text view, which can be used to customize the
     *         UI appearance.
     */
    public TextView setText(CharSequence text) {
        // The TextView is created once. Later calls only replace its text.
        if (mTextView == null) {
            mTextView = (TextView)mInflater.inflate(
                    getTextContainerLayoutId(),
                    getTextContainer(),
                    false);
            ViewGroup container = getTextContainer();
            // Without a text container the TextView is still returned and updated but is not
            // shown.
            if (container != null) {
                container.addView(mTextView);
            }
        }
        mTextView.setText(text);
        return mTextView;
    }

    /**
     * Sets the text in the dialog. Note that only a single text can be added to
     * the dialog.
     * 
     * @param id
     *            the id of the string resource representing the text to add to
     *            the dialog.
     * @return a reference to the text view, which can be used to customize the
     *         UI appearance.
     */
    public TextView setText(int id) {
        return setText(mResources.getText(id));
    }

    /**
     * Add a new button to the main container. By using addView, this will work
     * regardless of how you arrange the buttons. If the container will always
     * contain buttons, addButton will used custom layout to apply the
     * button-specific style.
     * 
     * @param text
     *            the text that will appear on the newly created button and
     *            return the button instance for any further configuration.
     * @return the new Button.
     */
    public Button addButton(CharSequence text) {
        // The cast requires the root of the button layout to be a Button, otherwise a
        // ClassCastException is thrown.
        Button button = (Button)addView(getButtonContainerLayoutId());
        button.setText(text);
        return button;
    }

    /**
     * Add a new button to the main container. By using addView, this will work
     * regardless of how the buttons are arranged. If the container will always
     * contain buttons, addButton will used custom layout to apply the
     * button-specific style. This version takes a resource id for the button
     * text to avoid having to call getText.
     * 
     * @param textid
     *            the resource id of the string to use as button text.
     * @return the new Button.
     */
    public Button addButton(int textid) {
        return addButton(mResources.getText(textid));
    }

    /**
     * Adds a button at the bottom of the dialog.
     * 
     * @param text
     *            the text that will appear on the newly created button and
     *            return the button instance for any further configuration.
     * @return the new Button.
     */
    public Button addBottomButton(CharSequence text) {
        // Appended to the same button container, after any views added earlier. Only the layout
        // resource sets it apart.
        Button button = (Button)addView(R.layout.semc_action_dialog_bottom_button);
        button.setText(text);
        return button;
    }

    /**
     * Adds a button at the bottom of the dialog. This version takes a resource
     * id for the button text to avoid having to call getText.
     * 
     * @param textid
     *            the resource id of the string to use as button text.
     * @return the new Button.
     */
    public Button addBottomButton(int textid) {
        return addBottomButton(mResources.getText(textid));
    }
}
