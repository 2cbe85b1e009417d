package pl.garlezo.diapp.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.garlezo.diapp.R;

/**
 * Yes/no question on layout dialog_ask. The caller sets buttonOk's listener and shows dialog;
 * the cancel button only closes it.
 */
public class AskDialogHelper {

	public AlertDialog dialog;
	public Button buttonOk;

	public AskDialogHelper(Context context, String question) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_ask, null);
		((TextView) view.findViewById(R.id.dialog_ask_text)).setText(question);
		buttonOk = (Button) view.findViewById(R.id.dialog_ask_button_ok);
		dialog = new AlertDialog.Builder(context).setView(view).create();
		view.findViewById(R.id.dialog_ask_button_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
}
