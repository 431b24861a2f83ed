package au.com.dranedex.Pdr.Common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

/**
 * Monitoring record describing one completed job (e.g. a file transfer): where it came from,
 * when it started and ended, the file it processed and its size
 */
@XStreamAlias("performance")
public class pdrPerformanceRec extends pdrMonitorRec {
	/** Data source of the job, the main reporting agent id */
	private String DataSource;
	private Date StartDate;
	private Date EndDate;
	/** File name without its extension */
	private String Filename;
	private String FileExtension;
	/** Logical file group id derived from the file name */
	private String FileId;
	private String JobType;
	private Long JobSize;
	private pdrPerformanceJobSizeUnits JobSizeUnits;
	/** Date the content was created (exact modified date of the source file) */
	private Date ContentCreationDate;

	public void setDataSource(String pDataSource) {
		DataSource = pDataSource;
	}

	public void setStartDate(Date pStartDate) {
		StartDate = pStartDate;
	}

	public void setEndDate(Date pEndDate) {
		EndDate = pEndDate;
	}

	public String getFilename() {
		return Filename;
	}

	public void setFilename(String pFilename) {
		Filename = pFilename;
	}

	public void setFileExtension(String pFileExtension) {
		FileExtension = pFileExtension;
	}

	public void setFileId(String pFileId) {
		FileId = pFileId;
	}

	public void setJobType(String pJobType) {
		JobType = pJobType;
	}

	public void setJobSize(Long pJobSize) {
		JobSize = pJobSize;
	}

	public void setJobSizeUnits(pdrPerformanceJobSizeUnits pJobSizeUnits) {
		JobSizeUnits = pJobSizeUnits;
	}

	public void setContentCreationDate(Date pContentCreationDate) {
		ContentCreationDate = pContentCreationDate;
	}
}
