package com.gardatix.ipaddresshider.mixin;

import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to field_2103 of class_342. Nothing here writes to it.
 */
@Mixin(class_342.class)
public interface TextFieldWidgetAccessor {

    // Horizontal scroll offset: the index of the first visible character.
    @Accessor("field_2103")
    int ipaddresshider$getFirstCharacterIndex();

}
