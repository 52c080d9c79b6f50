/*
 * Client entry point for Fabric: on client initialization it registers the hat keybinds.
 */
package com.sybeza.hats.client;

import com.sybeza.hats.client.keybinds.HatKeybinds;

import net.fabricmc.api.ClientModInitializer;

public class AstryxionsHatsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        HatKeybinds.register();
    }
}
