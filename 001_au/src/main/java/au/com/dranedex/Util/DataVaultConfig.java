/*
 * XStream root for a DataVaults element that holds a list of DataVault entries.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

//
//  dataVaults XStream config
//
@XStreamAlias("DataVaults")
public class DataVaultConfig {
	/**
	 * Implicit, so the entries appear directly under the root with no wrapper element.
	 */
	@XStreamImplicit
	public List<DataVault> DataVault;

	public DataVaultConfig() {
		this.DataVault = new ArrayList<DataVault>();
	}
}
