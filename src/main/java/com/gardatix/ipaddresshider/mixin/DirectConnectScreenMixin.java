/*
 * The lock's state is kept in plain fields on this screen, not keyed by address. The first
 * method_25426 call records a star count, the box's text and the global direct-connect flag, then
 * sets known so later calls keep them. Each call installs a new lock from these fields, and its
 * toggle callback saves the flag at once, so no save hook is needed.
 */
package com.gardatix.ipaddresshider.mixin;

import com.gardatix.ipaddresshider.IpAddressHider;
import com.gardatix.ipaddresshider.client.AddressLock;
import com.gardatix.ipaddresshider.client.Mask;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_420;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds the hide/show lock next to the server-address box.
@Mixin(class_420.class)
public abstract class DirectConnectScreenMixin extends class_437 {

    @Shadow
    private class_342 field_2463;

    protected DirectConnectScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Guards the one-time setup, so a second method_25426 call keeps the same star count and
     * initial text.
     */
    @Unique
    private boolean ipaddresshider$known;
    @Unique
    private boolean ipaddresshider$marked;
    @Unique
    private int ipaddresshider$stars;
    /**
     * Empty only until the first method_25426 call runs.
     */
    @Unique
    private String ipaddresshider$initialText = "";
    /**
     * Set to true through the setter lambda; nothing in this class resets it.
     */
    @Unique
    private boolean ipaddresshider$typed;

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void ipaddresshider$addLockButton(CallbackInfo ci) {
        class_342 field = this.field_2463;
        if (field == null) {
            return;
        }

        if (!ipaddresshider$known) {
            this.ipaddresshider$stars = Mask.randomLength();
            this.ipaddresshider$initialText = field.method_1882();
            this.ipaddresshider$marked = IpAddressHider.directConnectHidden();
            this.ipaddresshider$known = true;
        }

        AddressLock lock = AddressLock.install(field, this.field_22793,
            AddressLock.ADDRESS_HIDE, AddressLock.ADDRESS_SHOW,
            true, this.ipaddresshider$marked, this.ipaddresshider$stars,
            this.ipaddresshider$initialText,
            () -> this.ipaddresshider$typed,
            () -> this.ipaddresshider$typed = true,
            marked -> {
                // Kept in step here so a later method_25426 call starts the new lock at the
                // current state, not the value read at first setup.
                ipaddresshider$marked = marked;
                IpAddressHider.setDirectConnectHidden(marked);
            });
        this.method_37063(lock.button());
    }

}
