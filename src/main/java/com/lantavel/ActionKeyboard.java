/*
 * Keyboard whose keys accept touches past the keyboard's outer edges and whose line-feed key can
 * be relabelled for the editor's IME action. While the parent class parses the layout it calls
 * createKeyFromXml, which builds every key as an EdgeAwareKey and remembers the one with code 10.
 * applyImeAction, called later with the editor's options, rewrites that key's icon or label and
 * does nothing when no such key was found. The constructor's context is used only for loading
 * drawables.
 */
package com.lantavel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.EditorInfo;

import com.lantavel.indickeyboard.R;

public class ActionKeyboard extends Keyboard {
	private Keyboard.Key enterKey;
	private Context context;

	public ActionKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		this.context = context;
	}

	public ActionKeyboard(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
		this.context = context;
	}

	private static class EdgeAwareKey extends Keyboard.Key {
		EdgeAwareKey(Resources res, Keyboard.Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
		}

		// Keys lying on a keyboard edge also accept touches beyond that edge.
		@Override
		public boolean isInside(int px, int py) {
			boolean touchesLeft = (edgeFlags & EDGE_LEFT) > 0;
			boolean touchesRight = (edgeFlags & EDGE_RIGHT) > 0;
			boolean touchesTop = (edgeFlags & EDGE_TOP) > 0;
			boolean touchesBottom = (edgeFlags & EDGE_BOTTOM) > 0;

			// Example: a key at x 0, width 100, with EDGE_LEFT set; a touch at px -5 fails px >= x
			// but passes -5 <= 0 + 100, so it counts. Without edge flags a point is inside only
			// within [x, x+width) by [y, y+height).
			if (px >= this.x || (touchesLeft && px <= this.x + this.width)) {
				if (px < this.x + this.width
						|| (touchesRight && px >= this.x)) {
					if (py >= this.y || (touchesTop && py <= this.y + this.height)) {
						if (py < this.y + this.height
								|| (touchesBottom && py >= this.y)) {
							return true;
						} else
							return false;
					} else
						return false;
				} else
					return false;
			} else
				return false;
		}
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new EdgeAwareKey(res, parent, x, y, parser);
		// Code 10 is the line feed character; if several keys carry it, the last one parsed
		// becomes the enter key.
		if (key.codes[0] == 10) {
			this.enterKey = key;
		}
		return key;
	}

	void applyImeAction(Resources res, int imeOptions) {
		if (this.enterKey != null) {
			// Including IME_FLAG_NO_ENTER_ACTION in the mask means options such as IME_ACTION_DONE
			// with that flag set match no case and fall to default, which shows the return icon.
			switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_SEARCH:
				enterKey.icon = ContextCompat.getDrawable(
						this.context, R.drawable.ic_search);
				enterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_GO:
				// Text actions clear both icon and preview so the label is drawn; the search and
				// default cases leave the existing preview as it is.
				enterKey.iconPreview = null;
				enterKey.icon = null;
				enterKey.label = res.getText(R.string.label_go_key);
				break;
			case EditorInfo.IME_ACTION_SEND:
				enterKey.iconPreview = null;
				enterKey.icon = null;
				enterKey.label = res.getText(R.string.label_send_key);
				break;
			case EditorInfo.IME_ACTION_NEXT:
				enterKey.iconPreview = null;
				enterKey.icon = null;
				enterKey.label = res.getText(R.string.label_next_key);
				break;
			case EditorInfo.IME_ACTION_DONE:
				enterKey.iconPreview = null;
				enterKey.icon = null;
				enterKey.label = res.getText(R.string.label_done_key);
				break;
			default:
				enterKey.icon = ContextCompat.getDrawable(
						this.context, R.drawable.ic_keyboard_return);
				enterKey.label = null;
			}
		}
	}
}
