/*
 * Logs a user in against a SOAP web service and remembers the entries in a small text file. On
 * start, readini fills the three input fields from Car360Set/Login.txt in the app's files
 * directory. The button sends user and password from a background thread. An answer of OK rewrites
 * the file with all three fields and opens src_carlist with the user name; any other answer shows
 * an error toast. The button is enabled again in every case.
 */
package com.example.johnny.car360;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class src_login extends AppCompatActivity {
    Button btn1;
    EditText edit1,edit2,edit3;

    public static String aaa = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        initview();
    }

    public void initview()
    {
        edit1=(EditText)findViewById(R.id.editText1);
        edit2=(EditText)findViewById(R.id.editText2);
        edit3=(EditText)findViewById(R.id.editText3);
        btn1=(Button)findViewById(R.id.button1);
        btn1.setOnClickListener(new btn1OnClick());
        readini();
    }
    private void readini(){
        String readData,temp;
        StringBuffer strb=new StringBuffer();
        try {
            // The file holds one comma-separated record of user, password and a third field. All
            // its lines are joined with no separator before splitting.
            String Dir = getFilesDir().toString()+"/Car360Set/Login.txt";
            File fi = new File(Dir);
            // With no file, for example on first launch, the fields stay empty.
            if(fi.exists()){
                FileReader fr = new FileReader(Dir);//設定要讀取的檔名及路徑
                BufferedReader br = new BufferedReader(fr);//設定將讀取的資料暫存於緩衝區
                temp = br.readLine();
                readData = "";
                while(temp != null){
                    readData += temp;
                    temp = br.readLine();
                }
                br.close();
                fr.close();
                // Expects at least three fields. For "a,b,c" the fields get a, b and c. For "a,b"
                // the first two are set, then index 2 throws and the catch only logs it. A comma
                // inside any value shifts the later fields.
                String[] loginFields = readData.split(",");
                edit1.setText(loginFields[0]);
                edit2.setText(loginFields[1]);
                edit3.setText(loginFields[2]);
            }
        } catch (Exception e) {
            Log.e("Error_Readini", e.toString());
        }
    }
    private class btn1OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Disabled until the request finishes, so repeated taps do not start logins in
            // parallel.
            btn1.setEnabled(false);
            // Runs off the UI thread because Android does not allow network calls on the main
            // thread.
            Runnable runnable1=new Runnable()
            {

                @Override
                public void run() {
                    try
                    {
                        String methodName1 = "Goods_Login";
                        String nameSpace = "http://tempuri.org/";
                        SoapObject request = new SoapObject(nameSpace, methodName1);
                        request.addProperty("user",edit1.getText().toString());
                        request.addProperty("pwd",edit2.getText().toString());
                        String serviceURL1 = "http://203.0.113.20:9999";
                        // A SOAP 1.2 envelope with dotNet set, so ksoap2 encodes the parameters
                        // the way a .NET service expects. The SOAP action is the namespace plus
                        // the method name.
                        SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER12);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE httpTransport1 = new HttpTransportSE(serviceURL1);
                        httpTransport1.call("http://tempuri.org/"+"Goods_Login", envelope);
                        // A response of any other type than SoapPrimitive throws
                        // ClassCastException, which lands in the outer catch.
                        SoapPrimitive response = (SoapPrimitive) envelope.getResponse();//取得資料
                        String getStr = response.toString().trim();

                        // Only the exact text OK, after trimming, counts as success; anything else
                        // is treated as a wrong user or password.
                        if(getStr.equals("OK"))
                        {
                            try {
                                String TxtName = "Login.txt";
                                String Dir = getFilesDir().toString();
                                File settingDir = new File(Dir,"Car360Set");
                                // mkdir creates only the single folder Car360Set inside the files
                                // directory.
                                if(!settingDir.exists()){
                                    settingDir.mkdir();
                                }
                                File fileTxt=new File(settingDir,TxtName);
                                FileWriter fw = new FileWriter(fileTxt,false);//false覆蓋原檔寫入
                                BufferedWriter bw = new BufferedWriter(fw);
                                // Uses the same comma-joined layout that readini splits. The third
                                // field is kept only in this file and is never sent to the
                                // service.
                                String loginLine = edit1.getText().toString() + "," + edit2.getText().toString() + "," + edit3.getText();
                                bw.write(loginLine);
                                bw.newLine();// new line
                                bw.flush();
                                bw.close();
                                fw.close();
                            }catch (Exception e) {
                            }
                            Intent intent1 = new Intent(src_login.this, src_carlist.class);
                            //將帳號傳到明細
                            Bundle bundle1=new Bundle();
                            bundle1.putString("Login_user",edit1.getText().toString());
                            intent1.putExtras(bundle1);
                            // The next screen receives the user name as extra Login_user, and this
                            // activity is not finished.
                            startActivity(intent1);
                        }
                        else
                        {
                            // Toasts are shown on the UI thread, hence runOnUiThread from this
                            // worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(src_login.this,"帳號或密碼有錯誤，請重新輸入",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                    }
                    // Runs after success, failure and exceptions alike, and on the UI thread since
                    // views may only be changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn1.setEnabled(true);
                        }
                    });
                }

            };
            //从服务器端验证账号是否存在、密码是否正确，验证成功后跳转到 用户界面
            new Thread(runnable1).start();

        }
    }
}
