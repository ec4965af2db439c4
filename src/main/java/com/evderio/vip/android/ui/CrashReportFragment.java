/*
 * Shows the saved crash log to the user and lets them either ignore it or email it. initViews
 * reads the crash file into logBuilder and displays it. The send button later reuses that same
 * text as the mail body. Sending is split between a request callback that builds and sends the
 * mail and a response callback that acts on the outcome. The two callbacks are linked by the
 * Message's what field: 1 for sent, -1 for failure. Both the ignore path and a successful send
 * call moveToCrashHistoryDir and then close the screen.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.activation.FileDataSource;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;

public class CrashReportFragment extends ActionBarFragment implements View.OnClickListener {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The action-bar title is shrunk to 16dip before the title text is set, so the long crash
        // heading fits.
        TextView title = (TextView) getMyActionBar().findViewById(R.id.actionbar_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setTitle("程序意外退出");
        return inflater.inflate(R.layout.fragment_crash, null, false);
    }

    @Override
    public void initViews(View contentView) {
        TextView crashDesc = (TextView) contentView.findViewById(R.id.crash_desc);
        Button btn_ignore = (Button) contentView.findViewById(R.id.crash_ignore);
        btn_ignore.setText("忽略");
        btn_ignore.setOnClickListener(CrashReportFragment.this);
        Button btn_send = (Button) contentView.findViewById(R.id.crash_send);
        btn_send.setText("发送报告");
        btn_send.setOnClickListener(CrashReportFragment.this);
        // Each line is re-appended with "\n", so the shown text and the mail body keep the file's
        // line breaks plus one trailing newline.
        File crashFile = FileUtils.getInstance().getCrashFile();
        BufferedReader br = null;
        logBuilder = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(crashFile));
            String line;
            while ((line = br.readLine()) != null) {
                logBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so it is released on both the normal and the
            // exception path.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        crashDesc.setText(logBuilder.toString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crash_send:
                // The clicked view is kept in a field because the failure branch of the response
                // callback runs later and must re-enable it.
                sendButton = v;
                Toast.makeText(getContext(), "正在发送...", Toast.LENGTH_SHORT).show();
                // Disabling the button stops a second send while one is in flight; only the -1
                // branch turns it back on.
                v.setEnabled(false);
                // Mails the crash log and database files, then reports the outcome back
                runOnUiThread(new OnHttpRequestListener() {
                    @Override
                    public void onHttpRequest(Handler handler) {
                        Message msg = handler.obtainMessage();
                        // The message starts as a success (1) and is switched to -1 only when an
                        // EmailException is caught.
                        msg.what = 1;
                        MultiPartEmail email = new MultiPartEmail();
                        email.setHostName("smtp.mail.example");
                        email.setAuthentication("crash-reporter@mail.example",
                                "<SMTP_PASSWORD>");
                        try {
                            email.addTo("feedback@mail.example");
                            email.setFrom("crash-reporter@mail.example", "Android freeback Manager");
                            email.setSubject("android 异常。");
                            email.setCharset("utf-8");
                            email.setMsg(logBuilder.toString());
                            // getDatabasePath("db") yields a file path, and its parent is the
                            // directory holding all of the app's databases; every file in it
                            // except journals is attached.
                            File dbDir = new File(getContext().getDatabasePath("db").getParent());
                            for (File file : dbDir.listFiles()) {
                                if (!file.getName().endsWith(".db-journal")) {
                                    FileDataSource attachment = new FileDataSource(file);
                                    // The name is cut at the first dot, so "app.db" is attached as
                                    // "app.txt"; a name without a dot, such as "db", is kept whole.
                                    email.attach(attachment, file.getName().replaceFirst("\\..*", "") + ".txt",
                                            "报告文件", EmailAttachment.ATTACHMENT);
                                }
                            }
                            email.send();
                            msg.obj = "报告已发送，感谢您的支持！";
                        } catch (EmailException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            // The exception itself becomes obj, so the failure toast shows its
                            // toString text.
                            msg.obj = e;
                        }
                        // The message is sent on both outcomes, so the response callback always
                        // receives a result.
                        handler.sendMessage(msg);
                    }
                }, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(Message msg) {
                        if (msg != null) {
                            switch (msg.what) {
                                case 1:
                                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                                    // As with the ignore button, the crash file is moved to the
                                    // history folder before finishing, but only after a confirmed
                                    // send.
                                    FileUtils.getInstance().moveToCrashHistoryDir();
                                    finish();
                                    break;
                                case -1:
                                    sendButton.setEnabled(true);
                                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        }
                    }
                });
                break;
            case R.id.crash_ignore:
                // Ignoring skips the mail entirely but still moves the crash file and closes the
                // screen.
                FileUtils.getInstance().moveToCrashHistoryDir();
                finish();
                break;
        }

    }

    /**
     * Set on each send click and read only by the failure branch.
     */
    private View sendButton;
    /**
     * Filled in initViews and read when the mail is built, so initViews must have run before a
     * send.
     */
    StringBuilder logBuilder;

}
