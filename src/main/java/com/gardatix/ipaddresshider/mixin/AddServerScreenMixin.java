/*
 * Two LockState objects, one for the address box and one for the name box, live as long as the
 * screen object. After method_25426 runs, each state is seeded with its box's text and with a
 * stored flag looked up by the address text, and a lock is installed beside each box. Before
 * method_2172 runs, both flags are stored under whatever address the box holds at that moment.
 */
package com.gardatix.ipaddresshider.mixin;

import com.gardatix.ipaddresshider.IpAddressHider;
import com.gardatix.ipaddresshider.client.AddressLock;
import com.gardatix.ipaddresshider.client.LockState;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_422;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds hide/show locks next to the server-name and server-address boxes, and
// stores their state for the address when the entry is saved.
@Mixin(class_422.class)
public abstract class AddServerScreenMixin extends class_437 {

    @Shadow
    private class_342 field_2474;

    @Shadow
    private class_342 field_2471;

    protected AddServerScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Final and created with the screen, so repeated method_25426 calls reuse the same state
     * rather than starting over.
     */
    @Unique
    private final LockState ipaddresshider$address = new LockState(); // server address
    @Unique
    private final LockState ipaddresshider$name = new LockState(); // name

    @Inject(method = "method_2172()V", at = @At("HEAD"))
    private void ipaddresshider$saveLocks(CallbackInfo ci) {
        // The address is the key for both flags, so without it neither can be stored.
        if (field_2474 == null) {
            return;
        }
        String address = field_2474.method_1882();
        // The key is the address at save time, so if the user typed b over a, both flags are
        // stored under b.
        IpAddressHider.setHidden(address, ipaddresshider$address.marked);
        IpAddressHider.setNameHidden(address, ipaddresshider$name.marked);
    }

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void ipaddresshider$addLockButtons(CallbackInfo ci) {
        if (field_2474 == null || field_2471 == null) {
            return;
        }
        String address = field_2474.method_1882();
        ipaddresshider$address.firstOpen(address, IpAddressHider.isMarked(address));
        // The name flag is also looked up by address, not by the name text.
        ipaddresshider$name.firstOpen(field_2471.method_1882(), IpAddressHider.isNameMarked(address));

        ipaddresshider$install(field_2471, ipaddresshider$name, AddressLock.NAME_HIDE, AddressLock.NAME_SHOW);
        ipaddresshider$install(field_2474, ipaddresshider$address, AddressLock.ADDRESS_HIDE, AddressLock.ADDRESS_SHOW);
    }

    @Unique
    private void ipaddresshider$install(class_342 field, LockState state, String hideKey, String showKey) {
        // The lambdas give AddressLock read and write access to state, so a toggle updates
        // state.marked, the value the save hook stores.
        AddressLock lock = AddressLock.install(field, this.field_22793, hideKey, showKey,
            true, state.marked, state.stars,
            state.initialText,
            () -> state.typed,
            () -> state.typed = true,
            marked -> state.marked = marked);
        this.method_37063(lock.button());
    }

}
