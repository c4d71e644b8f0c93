/**
 * Applies the HideFromUserdev annotation to this package through package-info.
 */
@HideFromUserdev
package zone.rong.mixinbooter;

import com.cleanroommc.hidefromuserdev.HideFromUserdev;
