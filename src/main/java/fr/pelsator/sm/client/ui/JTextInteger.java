/*
 * Text field that filters typed characters for numeric input and can be filled from an int or a
 * double.
 */
package fr.pelsator.sm.client.ui;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class JTextInteger extends JTextField
{
	private static final long serialVersionUID = 1L;
	private static final String BAD_CHARS = "\ufffd`~!@#$%^&*()_+=\\|\"':;?/><,";

	public JTextInteger()
	{
		super();
		super.setHorizontalAlignment(LEFT);
	}


	public void setTextInteger(int iValue)
	{
		this.setText(String.valueOf(iValue));
		super.setHorizontalAlignment(LEFT);
	}

	public void setTextInteger(double iValue)
	{
		this.setText(String.valueOf(iValue));
		super.setHorizontalAlignment(LEFT);
	}

	/**
	 * Drops letters typed without Alt and any character in BAD_CHARS. A minus is accepted only
	 * while the field is empty, so it can only come first. Digits and the dot pass, which lets
	 * doubles be typed.
	 */
	@Override
	public void processKeyEvent(KeyEvent ev)
	{
		char keyID = ev.getKeyChar();
		if ((Character.isLetter(keyID) && !ev.isAltDown()) || (BAD_CHARS.indexOf(keyID) > -1))
		{
			ev.consume();
			return;
		}
		if (('-' == keyID) && (getDocument().getLength() > 0))
		{
			ev.consume();
		}
		else
		{
			super.processKeyEvent(ev);
		}
	}

}
