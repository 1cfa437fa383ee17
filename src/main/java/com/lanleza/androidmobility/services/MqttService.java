/*
 * Runs an MQTT connection as a started service and relays its traffic to the rest of the app as
 * local broadcasts. Each start creates the client on first use, or closes the existing one, then
 * connects and subscribes to the shared Drivers topic and the logged-in driver's inbox topic.
 * Client callbacks arrive through mqttListener and go out as MqttNotifier intents; onDestroy
 * closes the client.
 */
package com.lanleza.androidmobility.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanleza.androidmobility.mqtt.MQTTClient;
import com.jetbrains.handson.mpp.mobile.GlobalsKt;
import com.jetbrains.handson.mpp.mobile.mqtt.MqttListener;

import java.util.Objects;

public class MqttService extends Service {
    MQTTClient mqtt = null;
    MqttListener mqttListener = new MqttListener() {
        @Override
        public void OnPackSentResult(String id, boolean result) {
            sendPackResult(id, result);
        }

        @Override
        public void OnNewPack(String id, String topic, String message) {
            sendOnNewPack(id, topic, message);
        }

        @Override
        public void SendPack(String topic, String message) {
            // Publishing goes straight through the current client, so it needs an earlier start to
            // have created one.
            mqtt.publishMessage(topic, message);
        }
    };

    public MqttService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        if(mqtt != null)
            mqtt.close();
        mqtt = null;
        stopForegroundService();
    }

    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
        Log.d("LANLEZA", "Mqtt Service stopped");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mqtt == null)
            mqtt = new MQTTClient(this, mqttListener);
        else{
            mqtt.close();
        }
        try {
            // requireNonNull throws when no driver is logged in; the catch logs it, and the
            // service keeps running without a new connection.
            mqtt.connect(new String[]{"Drivers", "Drivers/in/" + Objects.requireNonNull(GlobalsKt.getLoggedInInfo().getDriver()).getDriverID()});
        }catch (Exception e){
            Log.e("LANLEZA", "Mqtt Service exception: " + e.getMessage());
        }
        // The system does not recreate the service after killing it; a new start request is
        // needed.
        return Service.START_NOT_STICKY;
    }


    private void sendPackResult(String clientId, boolean result){
        // Receivers tell the two kinds of MqttNotifier broadcast apart by the type extra; here the
        // client id travels under msg.
        Intent intent = new Intent("MqttNotifier");
        intent.putExtra("type","packResult");
        intent.putExtra("msg",clientId);
        intent.putExtra("result",result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }



    private void sendOnNewPack(String id, String topic, String message){
        Intent intent = new Intent("MqttNotifier");
        intent.putExtra("type","onNewPacket");
        intent.putExtra("clientID",id);
        intent.putExtra("topic",topic);
        intent.putExtra("json",message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
