/*
 * When isNameHidden is true for the entry's field_3761, the value read from field_3752 during
 * method_25343 is swapped for a row of stars. Otherwise it passes through unchanged.
 */
package com.gardatix.ipaddresshider.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.gardatix.ipaddresshider.IpAddressHider;
import com.gardatix.ipaddresshider.client.Mask;

import net.minecraft.class_4267;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Masks the server name in a server-list entry, while keeping the MOTD and icon.
@Mixin(class_4267.class_4270.class)
public abstract class ServerEntryMixin {

    @Shadow
    @Final
    private class_642 field_19120;

    /**
     * -1 means no length has been picked yet; it is chosen on the first masked draw and reused, so
     * the star count stays steady across frames.
     */
    @Unique
    private int ipaddresshider$stars = -1;

    @ModifyExpressionValue(
        method = "method_25343(Lnet/minecraft/class_332;IIZF)V",
        at = @At(value = "FIELD", target = "Lnet/minecraft/class_642;field_3752:Ljava/lang/String;")
    )
    private String ipaddresshider$maskName(String name) {
        // Checked on every draw, so a change to the hidden flag shows on the next frame.
        if (!IpAddressHider.isNameHidden(this.field_19120.field_3761)) {
            return name;
        }

        if (this.ipaddresshider$stars < 0) {
            this.ipaddresshider$stars = Mask.randomListLength();
        }

        return Mask.stars(this.ipaddresshider$stars);
    }

}
