/*
 * Orders transport units by name in String natural order, placing units with a null name first;
 * two null names compare equal.
 */
package de.welbevo.logistiqo;

import de.welbevo.logistiqo.sqllitetables.TransportUnit;

import java.util.Comparator;

public class TransportUnitComparator implements Comparator<TransportUnit> {
	@Override
	public int compare(TransportUnit tu1, TransportUnit tu2) {
		if (tu1.getName() != null && tu2.getName() != null) {
			return tu1.getName().compareTo(tu2.getName());
		}
		else {
			if (tu1.getName() == null) {
				// For example, null vs "A" gives -1 and null vs null gives 0, while "A" vs null
				// falls through to 1.
				return tu2.getName() == null ? 0 : -1;
			}
			return 1;
		}
	}
}
