/*
 * Tests the TextField dialog the activity shows for text entry, finding its edit text and buttons
 * by walking the dialog's view tree. Edits, button presses, keyboard actions and dismissal are
 * checked through the strings NativeEngine records. Some of these arrive only after the main
 * looper is idled, because showing and hiding are posted. Each test starts from a fresh launch.
 */
package com.prilarex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.prilarex.engine.NativeEngine;
import com.soltetra.hustleguys.AppLaunch;
import com.soltetra.hustleguys.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = AppLaunch.launch().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, parent before children, so views come back in layout order; buttons relies on
     * this for its confirm-then-cancel order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static TextField field() {
        // The latest dialog is taken to be the text field; the cast fails if another dialog was
        // shown last.
        return (TextField) ShadowDialog.getLatestDialog();
    }

    private static EditText editText() {
        return views(field().getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0);
    }

    /** The confirm button, then the cancel button. */
    private static List<Button> buttons() {
        return views(field().getWindow().getDecorView(), Button.class, new ArrayList<>());
    }

    private static long count(String call) {
        // Counts exact matches, so a repeat of the same call is visible.
        return NativeEngine.calls.stream().filter(call::equals).count();
    }

    @Test
    public void editsButtonsAndDismissalReachTheEngine() {
        activity.showTextField("OK", "Cancel", 5);
        idle();
        assertTrue(activity.isTextFieldVisible());

        activity.updateTextFieldText("hello");
        activity.setTextEditMaxLength(3);
        // With the limit of 3 set, abcdef reaches the engine cut to abc.
        activity.updateTextFieldText("abcdef");
        idle();
        assertTrue(NativeEngine.calls.contains("onTextFieldTextChanged(hello)"));
        assertTrue(NativeEngine.calls.contains("onTextFieldTextChanged(abc)"));
        // While the field is visible the keyboard rectangle is four space-separated integers;
        // after hiding it is empty.
        assertTrue(activity.getKeyboardRect().matches("-?\\d+ -?\\d+ -?\\d+ -?\\d+"));

        buttons().get(0).performClick();
        buttons().get(1).performClick();
        assertEquals(1, count("onTextFieldConfirmPressed()"));
        assertEquals(1, count("onTextFieldCancelPressed()"));

        activity.hideTextField();
        idle();
        // Hiding reports editing finished exactly once.
        assertEquals(1, count("onTextFieldEditingFinished()"));
        assertFalse(activity.isTextFieldVisible());
        assertEquals("", activity.getKeyboardRect());
    }

    @Test
    public void anEmptyButtonTextHidesItsButtonAndShowingAgainReusesTheField() {
        activity.showTextField("", "Cancel", 0);
        idle();
        TextField first = field();
        // An empty confirm label hides the confirm button, and an action code of 0 leaves the IME
        // action unspecified.
        assertEquals(View.GONE, buttons().get(0).getVisibility());
        assertEquals(View.VISIBLE, buttons().get(1).getVisibility());
        assertEquals(EditorInfo.IME_ACTION_UNSPECIFIED, editText().getImeOptions() & EditorInfo.IME_MASK_ACTION);

        activity.showTextField("Go", "", 1);
        idle();
        // Showing again reuses the same dialog object rather than building a new one, and code 1
        // turns into IME_ACTION_GO, so the code is mapped, not passed through.
        assertSame(first, field());
        assertEquals(View.VISIBLE, buttons().get(0).getVisibility());
        assertEquals(View.GONE, buttons().get(1).getVisibility());
        assertEquals(EditorInfo.IME_ACTION_GO, editText().getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    @Test
    public void keyboardActionsOtherThanNoneConfirm() {
        activity.showTextField("OK", "", 5);
        idle();
        // IME_NULL does not confirm; a real action such as DONE does.
        editText().onEditorAction(EditorInfo.IME_NULL);
        assertEquals(0, count("onTextFieldConfirmPressed()"));
        editText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, count("onTextFieldConfirmPressed()"));
    }

    @Test
    public void clearIconShowsWithTextAndClearsTheFieldWhenTouched() {
        activity.showTextField("OK", "Cancel", 0);
        activity.updateTextFieldText("abc");
        // The repeated identical update reaches the engine only once, as the count below shows.
        activity.updateTextFieldText("abc");
        idle();
        EditText text = editText();
        // Index 2 is the right-hand compound drawable, the clear icon; alpha 255 shows it and 0
        // hides it.
        Drawable clear = text.getCompoundDrawables()[2];
        assertEquals(255, clear.getAlpha());
        assertEquals(1, count("onTextFieldTextChanged(abc)"));

        // The touch lands at the right edge of the text area, over the clear icon, and the view
        // consumes it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                text.getRight() - text.getPaddingRight(), text.getPaddingTop(), 0);
        assertTrue(text.dispatchTouchEvent(down));

        assertEquals("", text.getText().toString());
        assertEquals(0, clear.getAlpha());
        // Clearing reports the empty text to the engine.
        assertTrue(NativeEngine.calls.contains("onTextFieldTextChanged()"));
    }
}
