/*
 * Shows a borderless dialog pinned to the bottom of the screen, holding a single-line text box and
 * up to two buttons, as a keyboard text entry over the layout passed in. The constructor builds
 * the row and makes the dialog its own text watcher, editor-action, touch and dismiss listener, so
 * each user event ends in one of the four TextFieldListener callbacks. show has to be called to
 * label the buttons and pick the keyboard's return action before focus is requested. dismiss hides
 * the keyboard and, through onDismiss, reports that editing ended, while getKeyboardRect tells the
 * caller which screen area the row and keyboard cover.
 */
package com.prilarex.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextField extends Dialog implements TextWatcher, TextView.OnEditorActionListener,
        View.OnTouchListener, DialogInterface.OnDismissListener {
    /**
     * Each callback is called straight on the listener given to the constructor, with no null
     * check, so a null listener throws NullPointerException on the first event.
     */
    public interface TextFieldListener
    {
        void onTextChanged(String text);
        void onConfirmPressed();
        void onCancelPressed();
        void onEditingFinished();
    }

    /**
     * Base IME flags that every setImeOptions call keeps; they ask the keyboard not to switch to
     * fullscreen editing, and show ORs the chosen return action into them.
     */
    private static int IME_OPTIONS = EditorInfo.IME_FLAG_NO_FULLSCREEN;
    private TextFieldListener listener = null;
    private Activity contextActivity = null;
    private EditText editText = null;
    private LinearLayout holder = null;
    private Button confirmButton = null;
    private Button cancelButton = null;
    /**
     * Only read, by getKeyboardRect, for its window's visible frame and insets.
     */
    private RelativeLayout glViewLayout = null;

    public TextField(Activity context, RelativeLayout glViewLayout, TextFieldListener listener)
    {
        super(context);

        this.listener = listener;
        this.contextActivity = context;
        this.glViewLayout = glViewLayout;

        // Row height of 40 dp in pixels, shared by the text box and both buttons; for example
        // density 2.0 gives 80 px.
        final int height = (int) (40 * context.getResources().getDisplayMetrics().density);

        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // requestFeature has to run before setContentView at the end of the constructor, or the
        // platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and no dimming leave the content behind the dialog fully
        // visible around the row.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Intercepts keys before the keyboard handles them: Back closes the whole dialog instead
        // of only hiding the keyboard, Search is swallowed, and other keys go on as normal.
        editText = new EditText(contextActivity) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }

            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
                // The keyboard is requested again each time the dialog's window regains focus, so
                // it does not stay hidden while the dialog is up.
                if (hasWindowFocus) {
                    InputMethodManager imm = (InputMethodManager) contextActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(this, 0);
                }
            }
        };
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnTouchListener(this);
        // Only the base flags at first; show adds the return action once it is known.
        editText.setImeOptions(TextField.IME_OPTIONS);
        editText.setSingleLine(true);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextColor(Color.BLACK);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks the window to keep the keyboard shown whenever the text box gains
                    // focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Clear icon at the right end of the text box, fully transparent (alpha 0) at first;
        // afterTextChanged makes it opaque once there is text, and onTouch treats a tap on it as
        // clearing. setBounds is needed because setCompoundDrawables uses the drawable's existing
        // bounds.
        Drawable drawable = contextActivity.getResources().getDrawable(android.R.drawable.ic_notification_clear_all);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setAlpha(0);
        editText.setCompoundDrawables(null, null, drawable, null);
        // Weight 1 lets the text box fill whatever width the two wrap-content buttons leave.
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, 1));

        confirmButton = new Button(contextActivity);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emitConfirmPressed();
            }
        });

        cancelButton = new Button(contextActivity);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emitCancelPressed();
            }
        });

        holder = new LinearLayout(contextActivity);
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setGravity(Gravity.CENTER_VERTICAL);
        holder.setBackgroundColor(contextActivity.getResources().getColor(R.color.background_material_light));
        holder.addView(editText);
        holder.addView(confirmButton);
        holder.addView(cancelButton);
        // Padding is 10 raw pixels on each side and does not scale with density the way the row
        // height does.
        holder.setPadding(10, 10, 10, 10);

        // Any way of closing the dialog, including Back through onKeyPreIme, ends in onDismiss and
        // so in onEditingFinished.
        setOnDismissListener(this);
        setContentView(holder, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Text is replaced only when it differs, so echoing the current text back does not reset the
     * selection or set off another afterTextChanged and listener call; new text is all selected so
     * typing overwrites it.
     */
    public void setText(String text) {
        if (!editText.getText().toString().equals(text)) {
            editText.setText(text);
            editText.selectAll();
        }
    }

    /**
     * Replaces any earlier filters with a single length cap, so later input beyond maxLength
     * characters is cut off.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filter);
    }

    /**
     * Fills the caller's rect in pixels, from the top of the input row to the bottom of the
     * display. The visible frame leaves out the keyboard, so its height minus the row height gives
     * the top; for example visible height 1200, row height 100 and a display 1920 tall give top
     * 1100 and bottom 1920.
     */
    public void getKeyboardRect(Rect rect) {
        Display display = contextActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Rect visibleRect = new Rect();
        glViewLayout.getWindowVisibleDisplayFrame(visibleRect);

        rect.left = 0;
        rect.right = size.x;
        rect.top = visibleRect.height() - holder.getHeight();
        rect.bottom = size.y;

        // Adjust horizontal bounds for the display cutout on newer Android versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = glViewLayout.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    // exclude the cutout's side safe insets
                    rect.left = displayCutout.getSafeInsetLeft();
                    // The right edge comes from the visible frame's width, not the display width;
                    // for example width 2200 and a right safe inset of 80 give 2120.
                    rect.right = visibleRect.width() - displayCutout.getSafeInsetRight();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Applies the constructor's full-width, content-height size again each time the dialog
        // starts.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show(String confirmButtonText, String cancelButtonText, int imeReturnCode) {
        // The dialog is shown first, so the captions, focus request and keyboard call below act on
        // a window that is already on screen.
        super.show();

        confirmButton.setText(confirmButtonText);
        cancelButton.setText(cancelButtonText);
        // An empty caption hides its button with GONE, which also frees its width for the text
        // box.
        confirmButton.setVisibility((confirmButtonText.isEmpty() ? View.GONE : View.VISIBLE));
        cancelButton.setVisibility((cancelButtonText.isEmpty() ? View.GONE : View.VISIBLE));
        // For example imeReturnCode 5 adds IME_ACTION_DONE to the no-fullscreen flag.
        editText.setImeOptions(TextField.IME_OPTIONS | getNativeReturnKeyType(imeReturnCode));

        // The keyboard is only asked for when the text box actually took focus.
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)contextActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        InputMethodManager imm = (InputMethodManager)contextActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the token of the activity's focused view, and nothing is
        // hidden here if the activity has no focused view.
        final View view = contextActivity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Dropping focus means the next show's requestFocus is a real focus change, so the focus
        // listener runs again.
        editText.clearFocus();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs after every dismissal, whether it came from dismiss, Back or the platform.
        emitEditingFinished();
    }

    // Implements TextWatcher interface

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Index 2 of the compound drawables is the right-hand one, in the order left, top, right,
        // bottom.
        final Drawable[] drawables = editText.getCompoundDrawables();
        if (drawables != null && drawables.length == 4) {
            final Drawable drawableRight = drawables[2];
            if (drawableRight != null) {
                // Icon alpha follows the text: 255 when there is at least one character, 0 when
                // empty.
                if (editable.length() > 0) {
                    drawableRight.setAlpha(255);
                }
                else {
                    drawableRight.setAlpha(0);
                }
            }
        }

        // The listener gets the whole text after every edit, including edits made by setText and
        // by the clear tap.
        emitTextChanged(editable.toString());
    }

    // Implements TextView.OnEditorActionListener interface

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any action id other than IME_NULL in the action bits counts as confirm, for example DONE
        // or GO; IME_NULL, sent for Enter on a hardware keyboard, returns false and is left to
        // default handling.
        if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_NULL) {
            emitConfirmPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final Drawable[] drawables = editText.getCompoundDrawables();
        if (drawables != null && drawables.length == 4) {
            final Drawable drawableRight = drawables[2];
            if (drawableRight != null) {
                // Only a press with text present is checked, since the icon is invisible on empty
                // text.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && editText.getText().length() > 0) {
                    final int x = (int)motionEvent.getX();
                    final int y = (int)motionEvent.getY();
                    final Rect rect = drawableRight.getBounds();
                    // The hit area is the icon's width with 10 px of slack on each side, and the
                    // padded height with 10 px above and below; for example right 700, icon width
                    // 48 and right padding 16 accept x from 642 to 694.
                    if (x >= (view.getRight() - rect.width() - 10) && x <= (view.getRight() - view.getPaddingRight() + 10) &&
                            y >= (view.getPaddingTop() - 10) && y <= (view.getHeight() - view.getPaddingBottom() + 10)) {
                        // Emptying the text runs afterTextChanged, which hides the icon and sends
                        // the listener an empty string; returning true consumes the press so the
                        // cursor does not move.
                        editText.setText("");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Callbacks to the listener

    private void emitTextChanged(String text) {
        listener.onTextChanged(text);
    }

    private void emitEditingFinished() {
        listener.onEditingFinished();
    }

    private void emitConfirmPressed() {
        listener.onConfirmPressed();
    }

    private void emitCancelPressed() {
        listener.onCancelPressed();
    }

    private int getNativeReturnKeyType(int imeReturnCode) {
        // Codes 1 to 5 map to GO, NEXT, SEARCH, SEND and DONE; any other value gives UNSPECIFIED,
        // which adds no action bits.
        switch (imeReturnCode) {
            case 1: return EditorInfo.IME_ACTION_GO;
            case 2: return EditorInfo.IME_ACTION_NEXT;
            case 3: return EditorInfo.IME_ACTION_SEARCH;
            case 4: return EditorInfo.IME_ACTION_SEND;
            case 5: return EditorInfo.IME_ACTION_DONE;
        }

        return EditorInfo.IME_ACTION_UNSPECIFIED;
    }
}
