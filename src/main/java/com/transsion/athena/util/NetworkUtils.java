/*
 * Provides static helpers for the upload code. These are a shared tagged logger, id generation
 * with a fallback, a GMT offset label, a blocking HTTP POST that returns the response text, a
 * two-digit time slot, and two connectivity checks. Each helper catches its own failures and logs
 * them, then returns a fallback value instead of throwing. httpPost reports progress to Config's
 * log listener with codes 160, 161 and 164.
 */
package com.transsion.athena.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.transsion.athena.config.Config;
import com.transsion.core.device.DeviceInfo;
import com.transsion.core.log.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.UUID;

public final class NetworkUtils {

    /**
     * Config, JsonEvent and PrefixFilter also log through this instance.
     */
    public static Logger logger = new Logger.Builder().setTag("Athena").setHeadSwitch(true).setBorderSwitch(false).build();

    public static String generateUuid() {
        try {
            return UUID.randomUUID().toString();
        } catch (Exception e) {
            logger.error(Log.getStackTraceString(e));
            // The fallback is the hash of device id, serial number and current millis joined as
            // text, written in decimal, which can be negative.
            return String.valueOf((DeviceInfo.getDeviceId() + DeviceInfo.getSerialNumber()
                    + System.currentTimeMillis()).hashCode());
        }
    }

    public static String getGmtOffset() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // raw offset in minutes
            int offset = timeZone.getRawOffset() / 60000;
            int minutes;
            char sign;
            if (offset < 0) {
                sign = '-';
                minutes = -offset;
            } else {
                sign = '+';
                minutes = offset;
            }
            // A capacity of nine fits the full "GMT+hh:mm" form.
            StringBuilder se = new StringBuilder(9);
            se.append("GMT");
            se.append(sign);
            appendPadded(se, minutes / 60);
            se.append(':');
            appendPadded(se, minutes % 60);
            return se.toString();
        } catch (Throwable e) {
            logger.error(Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Left-pads to two digits, so 5 becomes "05" and 12 stays "12". Three-digit values get no
     * padding.
     */
    private static void appendPadded(StringBuilder sb, int n) {
        String sLeft = Integer.toString(n);
        int pad = 2 - sLeft.length();
        for (int i = 0; i < pad; i++) {
            sb.append('0');
        }
        sb.append(sLeft);
    }

    /**
     * 发送POST请求，返回响应内容
     */
    public static String httpPost(String url, String psot_data) {

        // A null body is sent as an empty string.
        String data = "";
        if (psot_data != null) {
            data = psot_data;
        }
        Config.getLogger().onEvent(0, 160, "url:" + url);
        StringBuilder response = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL reportUrl = new URL(url);
            // Open a connection to the given URL.
            urlConnection = (HttpURLConnection) reportUrl.openConnection();
            urlConnection.setRequestProperty("accept", "*/*");
            // The length is counted in the platform default charset, which is the same charset the
            // PrintWriter below encodes with, so the header matches the bytes written.
            urlConnection.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
            urlConnection.setRequestMethod("POST");
            // The connect timeout is 30 s and the read timeout is 10 s. The call blocks the
            // calling thread until the response or a timeout.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            out.write(data);
            out.flush();
            out.close();
            // Reading the response code finishes sending the request, so the body must be written
            // and closed before this call.
            int responseCode = urlConnection.getResponseCode();
            logger.debug("url:" + url + " code:" + responseCode + " Post Data:" + psot_data);
            Config.getLogger().onEvent(0, 161, "url:" + url + " code:" + responseCode);
            //请求成功，获取返回内容
            if (responseCode == 200) {
                InputStream in = urlConnection.getInputStream();
                //返回可能是中文进行转码
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line.
                String responseStrBuilder = streamReader.readLine();
                while (responseStrBuilder != null) {
                    response.append(responseStrBuilder);
                    responseStrBuilder = streamReader.readLine();
                }
                logger.debug("config:" + response);
                Config.getLogger().onEvent(0, 164, "url:config:" + response);
                streamReader.close();
                in.close();
            }
        } catch (Throwable e) {
            logger.debug("url:" + url + " exception:" + e.getMessage());
            logger.error(Log.getStackTraceString(e));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response.toString();
    }

    public static long getTimeSlot() {
        // For any clock after 1970 the value lies between 0 and 99, taken from the last two digits
        // of the millisecond clock.
        long timeSlot = System.currentTimeMillis() % 100;
        return timeSlot;
    }

    /**
     * 检查当前网络是否是连接WIFI网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            logger.error(Log.getStackTraceString(e));
        }

        if (null == cm) {
            return false;
        }
        // Only the Wi-Fi network is checked, so a device on mobile data alone gets false.
        NetworkInfo nw = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null == nw) {
            return false;
        }
        return nw.isConnected();
    }

    /**
     * 检查WIFI或移动数据是否已连接
     */
    public static boolean checkNetworkStatus(Context context) {
        // 移动数据和WIFI全部检测
        ConnectivityManager cm = null;
        NetworkInfo wifi = null;
        NetworkInfo internet = null;
        // The status starts true, so an exception in either branch returns true. A null
        // ConnectivityManager returns true below API 21 but false from API 21 on.
        boolean network_status = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            logger.debug("API level 小于21");
            // lower Lollipop
            try {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == cm) {
                    return network_status;
                }
                wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                internet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // In this branch, true needs both NetworkInfo values present and at least one of
                // them connected. If either one is null, the result is false.
                if (wifi != null && internet != null && wifi.isConnected() && internet.isConnected()) {
                    network_status = true;
                    logger.debug("WIFI已连接,移动数据已连接");
                } else if (wifi != null && internet != null && wifi.isConnected() && !internet.isConnected()) {
                    network_status = true;
                    logger.debug("WIFI已连接,移动数据已断开");
                } else if (wifi != null && internet != null && !wifi.isConnected() && internet.isConnected()) {
                    network_status = true;
                    logger.debug("WIFI已断开,移动数据已连接");
                } else {
                    //断开wifi ,移动数据
                    network_status = false;
                    logger.debug("WIFI已断开,移动数据已断开");
                }
            } catch (Exception e) {
                logger.error(Log.getStackTraceString(e));
            }

        } else {
            logger.debug("API level 大于21");
            Network[] networks = null;
            // Lollipop or newer

            try {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != cm) {
                    networks = cm.getAllNetworks();
                }
                if (null == cm || null == networks) {
                    return false;
                }
                // mobile disconnected: 1, mobile connected: 2, wifi: 4
                int cost = 0;
                for (Network net : networks) {
                    NetworkInfo info = cm.getNetworkInfo(net);
                    if (null != info) {
                        if (info.getType() == ConnectivityManager.TYPE_MOBILE && !info.isConnected()) {
                            cost +=1;
                        }
                        if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
                            cost +=2;
                        }
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            cost +=4;
                        }
                    }
                }
                switch (cost) {
                    case 0:
                        logger.debug("WIFI已断开,移动数据已断开");
                        network_status = false;
                        break;

                    case 2:
                        logger.debug("WIFI已断开,移动数据已连接");
                        break;
                    case 5:
                        logger.debug("WIFI已连接,移动数据已连接");
                        break;
                    case 4:
                        logger.debug("WIFI已连接,移动数据已断开");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                logger.error(Log.getStackTraceString(e));
            }
        }
        return network_status;
    }
}
