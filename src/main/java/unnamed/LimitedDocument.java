package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a text field that never holds more than a fixed number of characters. An insert
 * that would go past the limit adds nothing.
 */
public class LimitedDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int max;

    public LimitedDocument(int max) {
        this.max = max;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // An insert past the limit is dropped whole, not cut short: with max 2 and "xy" held,
        // inserting "z" leaves "xy".
        if (str != null && getLength() + str.length() <= max) {
            super.insertString(offs, str, a);
        }
    }
}
