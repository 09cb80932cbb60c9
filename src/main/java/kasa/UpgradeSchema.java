/*
 * Runs a database schema conversion as a background task, extending SchemaConverter with a log
 * file, progress reporting and a confirmation prompt. The static upgrade builds a task that
 * creates a converter, opens its log and progress through init, and adds a version row for schemas
 * older than 12.05. It then runs the inherited upgrade on the local connection, records an info
 * message, and closes the converter in a finally block. The inherited conversion calls back the
 * overridden hooks: canRepair asks the user before differences are applied, and the progress and
 * log hooks use the state that init set up.
 */
package kasa;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import library.TngLogFile;
import library.dm.SchemaConverter;

public final class UpgradeSchema extends SchemaConverter
{
	/**
	 * Opened by init and closed by close, so every log call must fall between the two.
	 */
	private TngLogFile log;
	private swing.TngProgressable progress;
	/**
	 * Last step reported to progress; reset by progressInit and advanced by progressNext.
	 */
	private int progressPosition;
	
	private UpgradeSchema()
	{
	}

	/**
	 * Returns true once WindowWorker.execute returns without throwing; any Throwable is shown to
	 * the user, saved as an error message with its exception text, and turns into false.
	 */
	public static boolean upgrade(library.dm.Version schemaVersion, library.dm.Version appVersion)
	{
		final String text=library.Nat.x("Konverzia databázy z verzie %1 na verziu %2", schemaVersion, appVersion);
		
		try
		{
			WindowWorker.TaskProgressable r=progress->
			{
				UpgradeSchema conv=new UpgradeSchema();
				conv.init(progress);
				try
				{
					//specialne upgrady
					library.dm.Version versionBreak=new library.dm.Version("12.05");
					// Older schemas get a version row inserted and committed at once, so it is
					// already stored before the standard upgrade runs.
					if(schemaVersion.compareTo(versionBreak)<0)
					{
						KasaShare.connectionLocal.exec("INSERT INTO verzie(projekt,verzia,xo,xd) VALUES('EKO',12.05,USER,SYSDATE)");
						KasaShare.connectionLocal.commit(); //ukoncenie transakcie
					}
					
					//standardny upgrade databazy
					String dirDM=new File("").getAbsolutePath();
					conv.upgrade(KasaShare.connectionLocal, dirDM, appVersion);
					MessageUtilities.saveAndCommit(Message.CODE_CONV, Message.TYPE_INFO, text, null, true);
				}
				finally
				{
					// Closing in finally ends the progress and closes the log even when the
					// conversion throws, but only if init has already returned.
					conv.close();
				}
			};
			
			WindowWorker.execute(library.Nat.x("Konverzia databázy"), r);
			
			return true;
		}
		catch(Throwable e)
		{
			swing.TngSwing.exceptionShow(e);
			MessageUtilities.saveAndCommit(Message.CODE_CONV, Message.TYPE_ERROR, text, library.TngUtilities.exceptionText(e), true);
			return false;
		}
	}
	
	private void init(swing.TngProgressable progress)
	{
		this.progress=progress;
		this.progress.start(library.Nat.x("Konverzia databázy"));
		
		this.log=new TngLogFile();
		// The timestamp has second resolution, so two runs in the same second would use the same
		// log file name in the log directory.
		String day_time=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File fileLog=new File("log","convert_"+day_time+".log");
		this.log.openCustom(fileLog);
	}
	
	private void close()
	{
		this.log.close();
		this.progress.end();
	}
	
	/**
	 * Lists up to eight info lines: first action 2 entries outside TMP_IMP_ tables, then all non-2
	 * entries. With ten qualifying action 2 entries, eight lines are written, rows reaches 9, and
	 * "..." is appended; with exactly eight there is no "...".
	 */
	public static String createDiffernceInfo(ArrayList<library.dm.Difference> differences)
	{
		StringBuilder h=new StringBuilder();
		int rows=0, maxRows=8;
		
		for(int i=0; i<differences.size(); i++)
		{
			library.dm.Difference d=differences.get(i);
			if(d.action==2&&!d.tableName.startsWith("TMP_IMP_"))
			{
				if(++rows>maxRows) break;
				h.append('\n').append(d.infoText);
			}
		}
		
		// When the first loop has already broken, the first qualifying entry here also breaks at
		// once, because rows is already past maxRows.
		for(int i=0; i<differences.size(); i++)
		{
			library.dm.Difference d=differences.get(i);
			if(d.action!=2)
			{
				if(++rows>maxRows) break;
				h.append('\n').append(d.infoText);
			}
		}
		
		if(rows>maxRows) h.append('\n').append("...");
		
		return h.toString();
	}
	
	/**
	 * Counts all differences except action 2 entries on TMP_IMP_ tables. For example, five
	 * differences with two such entries give 3.
	 */
	public static int getDifferenceCount(ArrayList<library.dm.Difference> differences)
	{
		int count=0;
		for(int i=0; i<differences.size(); i++)
		{
			library.dm.Difference d=differences.get(i);
			if(d.action==2&&d.tableName.startsWith("TMP_IMP_")) count++;
		}
		return differences.size()-count; //odpocitat dovolene
	}

	@Override
	protected void catchException(Throwable e) throws Exception
	{
		swing.TngSwing.exceptionShow(e);
	}

	@Override
	protected void canRepair() throws Exception
	{
		// With no differences it returns normally, so the conversion goes on without asking.
		if(this.differences.size()==0) return; //ziadne zmeny
		
		String diffInfo=UpgradeSchema.createDiffernceInfo(this.differences);
		int diffCount=UpgradeSchema.getDifferenceCount(this.differences);
		
		String h=library.Nat.x("V databáze bolo zistených niekoľko nezrovnalostí (celkovo %1), pri konverzii môže dôjsť k strate dôležitých údajov.", diffCount);
		h+="\n"+library.Nat.x("Želáte si pokračovať v konverzii databázy?")+"\n"+diffInfo;
		
		// A negative answer throws TngException, which stops the conversion through the inherited
		// caller.
		if(!panels.PanelMsgDelay.runModalAsk(library.TngUtilities.applicationTitle, h, 180))
			throw new library.TngException(library.Nat.x("Konverzia databázy bola odmietnutá"));
	}

	@Override
	protected void progressInit(int max)
	{
		this.progressPosition=0;
		this.progress.setMax(max);
	}

	@Override
	protected void progressNext() throws Exception
	{
		// The pre-increment makes the first call report 1, so max calls reach the max set in
		// progressInit.
		this.progress.setProgress(++this.progressPosition);
	}

	@Override
	protected void log(String text, int level)
	{
		// The requested width is the text length plus two per level, so level 2 adds 4. Only level
		// 1 messages also go to the progress status line.
		this.log.write(library.TngUtilities.strPadRight(text, text.length()+level*2));
		if(level==1) this.progress.setStatus(text);
	}
}
