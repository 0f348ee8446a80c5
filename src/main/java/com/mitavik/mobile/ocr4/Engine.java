/*
 * Holds a single process-wide engine that loads a license, starts the recognition context and
 * finds data files (patterns, dictionaries, keyword sets) by trying an ordered list of data
 * sources. Creation and destruction go through static methods that share one lock and a volatile
 * field, so createInstance must run before getInstance returns non-null, and destroyInstance
 * releases the context. Every file path is a directory, a base name and a configurable extension
 * joined together. The availability predicates for text and business-card recognition probe those
 * paths through dataFileExists, which opens each file and closes it at once. The package-private
 * getters read a whole file into a DataArray through the same lookup.
 */
package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.CollectionsAlgorithms;
import com.mitavik.mobile.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Класс Engine является центральным классом высокоуровневого интерфейса Mobile OCR Engine. Для возможности
 * использовать объект данного класса, экземпляр движка должен быть создан путем вызова метода {@link #createInstance(List, License, DataFilesExtensions)}.
 * Для возможности использовать данный метод, движку необходимо указать ссылки на его файлы данных, а
 * также файл (или файлы) лицензии. После чего для доступа к созданному экземпляру Engine необходимо
 * использовать метод {@link #getInstance()}. По окончании использования движка, его экземпляр должен
 * быть уничтожен вызовом метода {@link #destroyInstance()}.</br>
 * Значения файлов данных по-умолчанию:</br>
 * - европейские шаблоны:                    patterns/European.mp3</br>
 * - китайский и японский языки:             patterns/ChineseJapanese.mp3</br>
 * - корейский язык (корейская специфика):   patterns/KoreanSpecific.mp3</br>
 * - корейский язык (ханьцзы):    			 patterns/KoreanHanja.mp3</br>
 * - словарь распознавания:         		 dictionaries/&lt;recognition_language&gt;.mp3</br>
 * - набор ключевых слов распознавания:      keywords/&lt;recognition_language&gt;.mp3</br>
 */
public final class Engine
{
	/**
	 * Значения данного перечисления соответствуют типам шаблонов распознавания.
	 */
	public static enum RecognitionPatterns
	{
		/**
		 * Each constant maps to a file base name in getPatternsFilePath; a constant added here
		 * without a case there makes that method throw IllegalArgumentException.
		 */
		EUROPEAN,
		CJK,
		KOREAN_SPECIFIC,
		KOREAN_HANJA,
	}

	/**
	 * Настраиваемые расширения файлов данных.
	 */
	public static final class DataFilesExtensions
	{
		/**
		 * Конструктор.
		 * @param patternsFileExtension расширение файла шаблонов.
		 * @param dictionariesFileExtension расширение файлов словарей распознавания.
		 * @param keywordsFileExtension расширение файлов наборов ключевых слов распознавания.
		 */
		public DataFilesExtensions( String patternsFileExtension, String dictionariesFileExtension, String keywordsFileExtension )
		{
			// Every extension must start with a dot because paths are joined by plain
			// concatenation, e.g. "patterns/" + "European" + ".mp3". A null argument throws
			// NullPointerException, and an empty one throws StringIndexOutOfBoundsException from
			// charAt before this check can report it.
			if( patternsFileExtension.charAt( 0 ) != '.'
				|| dictionariesFileExtension.charAt( 0 ) != '.'
				|| keywordsFileExtension.charAt( 0 ) != '.' )
			{
				throw new IllegalArgumentException( "Extension should begin with '.'" );
			}

			_patternsFileExtension = patternsFileExtension;
			_dictionariesFileExtension = dictionariesFileExtension;
			_keywordsFileExtension = keywordsFileExtension;
		}

		/**
		 * Получить расширение файла шаблонов.
		 * @return расширение файла шаблонов.
		 */
		public String getPatternsFileExtension()
		{
			return _patternsFileExtension;
		}

		/**
		 * Получить расширение файла словаря распознавания.
		 * @return расширение файла словаря распознавания.
		 */
		public String getDictionariesFileExtension()
		{
			return _dictionariesFileExtension;
		}

		/**
		 * Получить расширение файла набора ключевых слов распознавания.
		 * @return расширение файла набора ключевых слов распознавания.
		 */
		public String getKeywordsFileExtension()
		{
			return _keywordsFileExtension;
		}

		private final String _patternsFileExtension;
		private final String _dictionariesFileExtension;
		private final String _keywordsFileExtension;
	}

	/**
	 * Создать экземпляр Engine.
	 * @param dataSources источники данных.
	 * @param license лицензия.
	 * @param dataFilesExtensions расширения файлов данных.
	 * @return ссылка на созданный экземпляр Engine.
	 * @throws License.BadLicenseException если лицензия плохая.
	 * @throws NullPointerException если какой-нибудь параметр равен null.
	 */
	public static Engine createInstance( List< DataSource > dataSources, License license, DataFilesExtensions dataFilesExtensions ) throws License.BadLicenseException
	{
		// Double-checked locking: the unlocked read skips the lock once an engine exists, and the
		// second check inside the lock stops two racing callers from both constructing one. When
		// an instance already exists, the arguments are neither used nor validated and the
		// existing engine is returned.
		if( _instance == null )
		{
			synchronized( _instanceLock )
			{
				if( _instance == null )
				{
					// If the constructor throws (null argument or bad license), _instance stays
					// null and a later call can try again.
					_instance = new Engine( dataSources, license, dataFilesExtensions );
				}
			}
		}

		return _instance;
	}

	/**
	 * Создать экземпляр Engine.
	 * @param dataSources источники данных.
	 * @param license лицензия.
	 * @return ссылка на созданный экземпляр Engine.
	 * @throws License.BadLicenseException если лицензия плохая.
	 * @throws NullPointerException если какой-нибудь параметр равен null.
	 */
	public static Engine createInstance( List< DataSource > dataSources, License license ) throws License.BadLicenseException
	{
		// All three data kinds share the default extension, which gives the file layout listed in
		// the class comment.
		DataFilesExtensions dataFilesExtensions = new DataFilesExtensions( DEFAULT_DATA_FILE_EXTENSION, DEFAULT_DATA_FILE_EXTENSION, DEFAULT_DATA_FILE_EXTENSION );
		return createInstance( dataSources, license, dataFilesExtensions );
	}

	/**
	 * Уничтожить экземпляр Engine.
	 * @throws IllegalStateException при ошибке уничтожения контекста распознавания.
	 */
	public static void destroyInstance() throws IllegalStateException
	{
		// Same double-checked pattern as createInstance. The recognition context is torn down
		// before the field is cleared, so if destroy throws, the field keeps the old engine.
		if( _instance != null )
		{
			synchronized( _instanceLock )
			{
				if( _instance != null )
				{
					_instance.destroy();
					_instance = null;
				}
			}
		}
	}

	/**
	 * Получить ссылку на существующий экземпляр Engine.
	 * @return ссылка на существующий экземпляр Engine или null если он не существует.
	 */
	public static Engine getInstance()
	{
		// Reads the volatile field without locking; returns null before createInstance and after
		// destroyInstance.
		return _instance;
	}

	/**
	 * Загрузить динамическую библиотеку Mobile OCR Engine.
	 */
	public static void loadNativeLibrary()
	{
		System.loadLibrary( SHARED_LIBRARY_NAME );
	}

	/**
	 * Получить менеджер задач распознавания, соответствующий указанной конфигурации.
	 * @param recognitionConfiguration конфигурация распознавания.
	 * @return менеджер задач распознавания.
	 */
	public RecognitionManager getRecognitionManager( RecognitionConfiguration recognitionConfiguration )
	{
		// The manager receives a new RecognitionConfiguration constructed from the argument, not
		// the caller's object itself.
		return new RecognitionManagerImpl( new RecognitionConfiguration( recognitionConfiguration ) );
	}

	/**
	 * Получить множество языков, доступных для распознавания текста.
	 * @return множество языков, доступных для распознавания текста.
	 */
	public Set< RecognitionLanguage > getLanguagesAvailableForOcr()
	{
		// Starts from every RecognitionLanguage constant and narrows the set with the OCR
		// predicate. Each call probes the data sources for files again, because nothing is cached.
		Set< RecognitionLanguage > languages = EnumSet.allOf( RecognitionLanguage.class );
		CollectionsAlgorithms.filter( _languageAvailabilityForOcrPredicate, languages );
		return languages;
	}

	/**
	 * Получить множество языков, доступных для распознавания визитных карточек.
	 * @return множество языков, доступных для распознавания визитных карточек.
	 */
	public Set< RecognitionLanguage > getLanguagesAvailableForBcr()
	{
		// Same as getLanguagesAvailableForOcr, but uses the stricter business-card predicate.
		Set< RecognitionLanguage > languages = EnumSet.allOf( RecognitionLanguage.class );
		CollectionsAlgorithms.filter( _languageAvailabilityForBcrPredicate, languages );
		return languages;
	}

	/**
	 * Проверить доступность языка для распознавания текста.
	 * @param language язык.
	 * @return true если язык доступен для распознавания и false в обратном случае.
	 */
	public boolean isLanguageAvailableForOcr( RecognitionLanguage language )
	{
		return _languageAvailabilityForOcrPredicate.apply( language );
	}

	/**
	 * Проверить доступность языка для распознавания визитных карточек.
	 * @param language язык.
	 * @return true если язык доступен для распознавания визитных карточек и false в обратном случае.
	 */
	public boolean isLanguageAvailableForBcr( RecognitionLanguage language )
	{
		return _languageAvailabilityForBcrPredicate.apply( language );
	}

	SizedInputStream openDataFile( String filePath ) throws IOException
	{
		SizedInputStream inputStream = null;

		// Sources are tried in list order and the first non-null stream wins, so earlier sources
		// take priority for the same path. An exception from one source is discarded and the next
		// source is tried.
		for(DataSource dataSource : _dataSources) {
			try {
				inputStream = dataSource.getSizedInputStream(filePath);
			} catch (Exception e) {
			}
			if (inputStream != null) {
				return inputStream;
			}
		}
		// Reached when every source failed or returned null, and also for an empty source list.
		// The exception has no message; getData adds the path.
		throw new IOException();
	}

	boolean dataFileExists( String filePath )
	{
		SizedInputStream inputStream = null;

		try
		{
			// Existence is tested by actually opening the file. The stream is assigned only when
			// opening succeeds, so the finally block closes only a real stream, and close errors
			// are ignored.
			inputStream = openDataFile( filePath );
		}
		catch( IOException exc )
		{
			return false;
		}
		finally
		{
			if( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch( IOException exc )
				{
				}
			}
		}

		return true;
	}

	/**
	 * Arguments are checked before any side effect. The license is loaded next, so a
	 * BadLicenseException leaves no data sources stored and no recognition context created.
	 */
	private Engine( List< DataSource > dataSources, License license, DataFilesExtensions dataFilesExtensions ) throws License.BadLicenseException, NullPointerException
	{
		if( dataSources == null )
		{
			throw new NullPointerException( "dataSources is null." );
		}

		if( license == null )
		{
			throw new NullPointerException( "license is null.");
		}

		if( dataFilesExtensions == null )
		{
			throw new NullPointerException( "dataFilesExtensions is null.");
		}

		license.loadLicense();

		_dataFilesExtensions = dataFilesExtensions;
		// The list is copied, so later changes to the caller's list do not alter lookup order or
		// contents.
		_dataSources = new ArrayList< DataSource >( dataSources );

		// Started last, only after every check and the license have succeeded; destroy releases
		// it.
		RecognitionContext.createInstance();
	}

	private void destroy() throws IllegalStateException
	{
		RecognitionContext.destroyInstance();
	}

	/**
	 * Проверить доступность языка для распознавания текста.
	 */
	private final Predicate< RecognitionLanguage > _languageAvailabilityForOcrPredicate = new Predicate< RecognitionLanguage >(){
		@Override
		public boolean apply( RecognitionLanguage language )
		{
			// A language is available only if every pattern file it needs exists; Undefined is
			// never available.
			if( language == RecognitionLanguage.Undefined
				|| !arePatternsAvailableForLanguage( language ) )
			{
				return false;
			}

			// For a group, every member that has a dictionary must have its dictionary file, and
			// members without a dictionary are accepted. A single language is checked the same way
			// on its own.
			if( language.isLanguagesGroup() )
			{
				RecognitionLanguage[] dictionaryLangauges = RecognitionLanguage.getDictionaryLanguagesForGroup( language );
				for( RecognitionLanguage dictionaryLanguage : dictionaryLangauges )
				{
					if( dictionaryLanguage.hasDictionary()
						&& !dataFileExists( getDictionaryFilePath( dictionaryLanguage ) ) )
					{
						return false;
					}
				}
			}
			else
			{
				if( language.hasDictionary()
					&& !dataFileExists( getDictionaryFilePath( language ) ) )
				{
					return false;
				}
			}

			return true;
		}
	};

	/**
	 * Проверить доступность языка для распознавания визитных карточек.
	 */
	private final Predicate< RecognitionLanguage > _languageAvailabilityForBcrPredicate = new Predicate< RecognitionLanguage >(){
		@Override
		public boolean apply( RecognitionLanguage language )
		{
			// Business cards have the same pattern requirement as OCR, but the rules for
			// dictionaries are stricter and keywords are also required.
			if( language == RecognitionLanguage.Undefined
				|| !arePatternsAvailableForLanguage( language ) )
			{
				return false;
			}

			if( language.isLanguagesGroup() )
			{
				RecognitionLanguage[] dictionaryLangauges = RecognitionLanguage.getDictionaryLanguagesForGroup( language );
				for( RecognitionLanguage dictionaryLanguage : dictionaryLangauges )
				{
					// CJK languages are exempt from dictionaries here, but every other language
					// must both declare a dictionary and have its file. For example, a non-CJK
					// language with hasDictionary false passes the OCR check but fails this one.
					if( !dictionaryLanguage.isCjk() )
					{
						if( !dictionaryLanguage.hasDictionary()
							|| !dataFileExists( getDictionaryFilePath( dictionaryLanguage ) ) )
						{
							return false;
						}
					}
				}
			}
			else
			{
				if( !language.isCjk() )
				{
					if( !language.hasDictionary()
						|| !dataFileExists( getDictionaryFilePath( language ) ) )
					{
						return false;
					}
				}
			}

			// Keywords are checked for the language itself, even when it is a group; without them
			// the language is unavailable for business cards.
			return ( language.hasKeywords() && dataFileExists( getKeywordsFilePath( language ) ) );
		}
	};

	private boolean arePatternsAvailableForLanguage( RecognitionLanguage language )
	{
		// Only the pattern sets the language says it needs are probed, and && stops at the first
		// missing file, so a language that needs only European patterns costs one lookup.
		return ( !language.needEuropeanPatterns() || dataFileExists( getPatternsFilePath( RecognitionPatterns.EUROPEAN ) ) )
				&& ( !language.needCjkPatterns() || dataFileExists( getPatternsFilePath( RecognitionPatterns.CJK ) ) )
				&& ( !language.needKoreanSpecificPatterns() || dataFileExists( getPatternsFilePath( RecognitionPatterns.KOREAN_SPECIFIC ) ) )
				&& ( !language.needKoreanHanjaPatterns() || dataFileExists( getPatternsFilePath( RecognitionPatterns.KOREAN_HANJA ) ) );
	}

	private String getPatternsFilePath( RecognitionPatterns patterns )
	{
		String patternsFileName = null;
		// Switching on a null argument throws NullPointerException; the null check below catches
		// an enum constant that has no case.
		switch( patterns )
		{
		case EUROPEAN:
			patternsFileName = EUROPEAN_PATTERNS_FILE_NAME;
			break;

		case CJK:
			patternsFileName = CHINESE_JAPANESE_PATTERNS_FILE_NAME;
			break;

		case KOREAN_SPECIFIC:
			patternsFileName = KOREAN_SPECIFIC_PATTERNS_FILE_NAME;
			break;

		case KOREAN_HANJA:
			patternsFileName = KOREAN_HANJA_PATTERNS_FILE_NAME;
			break;
		}

		if( patternsFileName == null )
		{
			throw new IllegalArgumentException();
		}
		else
		{
			// For example, EUROPEAN with the default extensions gives "patterns/European.mp3".
			return PATTERNS_DIRECTORY + patternsFileName + _dataFilesExtensions.getPatternsFileExtension();
		}
	}

	private String getDictionaryFilePath( RecognitionLanguage language )
	{
		// Returns null for a language without a dictionary. The predicates call this only after
		// hasDictionary is true, through && and || ordering, and callers of getDictionaryData must
		// do the same.
		if( language.hasDictionary() )
		{
			return DICTIONARIES_DIRECTORY + language.getFileName() + _dataFilesExtensions.getDictionariesFileExtension();
		}
		else
		{
			return null;
		}
	}

	private String getKeywordsFilePath( RecognitionLanguage language )
	{
		if( language.hasKeywords() )
		{
			// Returns null for a language without keywords; the business-card predicate calls this
			// only after hasKeywords is true.
			return KEYWORDS_DIRECTORY + language.getFileName() + _dataFilesExtensions.getKeywordsFileExtension();
		}
		else
		{
			return null;
		}
	}

	DataArray getPatternsData( RecognitionPatterns patterns ) throws IOException
	{
		return getData( getPatternsFilePath( patterns ) );
	}

	DataArray getPatternsData( String fileName ) throws IOException
	{
		// Unlike the enum overload, this accepts any base name and resolves it under the patterns
		// directory with the patterns extension.
		String filePath = PATTERNS_DIRECTORY + fileName + _dataFilesExtensions.getPatternsFileExtension();
		return getData( filePath );
	}

	DataArray getDictionaryData( RecognitionLanguage language ) throws IOException
	{
		return getData( getDictionaryFilePath( language ) );
	}

	DataArray getKeywordsData( RecognitionLanguage language ) throws IOException
	{
		return getData( getKeywordsFilePath( language ) );
	}

	private DataArray getData( String filePath ) throws IOException
	{
		SizedInputStream inputStream = null;
		try
		{
			// The DataArray is built from the open stream, and the finally block closes that
			// stream as soon as the constructor returns.
			inputStream = openDataFile( filePath );
			return new DataArray( inputStream );
		}
		catch( IOException exc )
		{
			// Any IOException, from opening or from reading, is replaced by one whose message
			// names the path; other exception types pass through unchanged.
			throw new IOException( "Failed to read file <" + filePath + ">." );
		}
		finally
		{
			if( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch( IOException exc )
				{
				}
			}
		}
	}

	/**
	 * Used for all three data kinds by the two-argument createInstance.
	 */
	private static final String DEFAULT_DATA_FILE_EXTENSION = ".mp3";
	/**
	 * The directory prefixes end in a slash because paths are joined by concatenation.
	 */
	private static final String PATTERNS_DIRECTORY = "patterns/";
	private static final String DICTIONARIES_DIRECTORY = "dictionaries/";
	private static final String KEYWORDS_DIRECTORY = "keywords/";
	private static final String EUROPEAN_PATTERNS_FILE_NAME = "European";
	private static final String CHINESE_JAPANESE_PATTERNS_FILE_NAME = "ChineseJapanese";
	private static final String KOREAN_SPECIFIC_PATTERNS_FILE_NAME = "KoreanSpecific";
	private static final String KOREAN_HANJA_PATTERNS_FILE_NAME = "KoreanHanja";
	private static final String SHARED_LIBRARY_NAME = "MobileOcrEngine";

	/**
	 * Guards creation and destruction. _instance is volatile, so an unlocked read in getInstance
	 * or on the fast path sees a fully constructed engine.
	 */
	private static final Object _instanceLock = new Object();
	private static volatile Engine _instance = null;
	private final List< DataSource > _dataSources;
	private final DataFilesExtensions _dataFilesExtensions;
}
