/**
 * Applies the HideFromUserdev annotation to the lorlerel package through its package-info
 * declaration.
 */
@HideFromUserdev
package lorlerel;

import com.cleanroommc.hidefromuserdev.HideFromUserdev;
