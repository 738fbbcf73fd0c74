/*
 * The library is loaded once by path and the model API is initialized for the whole class, and
 * then every interface is driven through real native calls. Each model test makes its own model
 * from the shared access object. Running applications persist in the library between tests, so the
 * application tests count relative to what was already there. Failures reach the caller as
 * APIError, and the tests check both results and which inputs throw.
 */
package com.torlavex.tau;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the TAU API, run against the stand-in library as the plug-in loads it.
 */
public class TauApiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once in load and shared by every test.
	 */
	private static ITtdModelAccess access;

	@BeforeClass
	public static void load() {
		// System.load needs an absolute path. The library is loaded before the first native call
		// so that the native methods can bind to it.
		System.load(new File("stubs/tau/tauaccess/libtau.so").getAbsolutePath());
		TauModelAPI.intializeModelAccess();
		access = TauModelAPI.getModelAccess();
	}

	private static ITtdEntity named(ITtdEntity owner, String metaClass, String feature, String name) throws APIError {
		// Because reuse is false, a new entity is made each time, and its Name is then set at
		// index 0.
		ITtdEntity e = owner.create(metaClass, false, feature);
		e.setValue("Name", name, 0);
		return e;
	}

	private static String name(ITtdEntity e) throws APIError {
		return e.getValue("Name", 0);
	}

	/** Saves a model with one class to a file and returns the file's path. */
	private String savedModel(String name) throws Throwable {
		ITtdModel model = access.createModel();
		String path = tmp.newFile(name).getPath();
		// The resource is created with the file path, and model.save writes the class into that
		// file.
		named(model.createResource(path), "Class", "Entity", "Saved");
		model.save();
		return path;
	}

	@Test
	public void modelAccessCreatesLoadsAndLoadsProjects() throws Throwable {
		assertEquals("Model", access.createModel().getMetaClassName());
		String path = savedModel("a.u2");
		ITtdModel loaded = access.loadFile(path, true);
		ITtdEntity resource = loaded.getEntity("Resource", 0);
		assertEquals(path, resource.getValue("FileName", 0));
		assertEquals("Saved", name(resource.getEntity("Entity", 0)));
		// A model loaded read-only rejects save.
		assertThrows(APIError.class, loaded::save);
		assertThrows(APIError.class, () -> access.loadFile(tmp.getRoot() + "/none.u2", false));

		File project = tmp.newFile("p.tpj");
		// The project file names resource files one per line, next to the project file. a.u2 was
		// saved there, and missing.u2 does not exist.
		Files.writeString(project.toPath(), "a.u2\nmissing.u2\n");
		List<String> messages = new ArrayList<>();
		ITtdModel model = access.loadProject(project.getPath(), true, messages::add);
		assertEquals(2, model.getEntities("Resource").size());
		assertEquals("Saved", name(model.getEntity("Resource", 0).getEntity("Entity", 0)));
		// The missing file still yields a Resource, so there are two, but its name is reported
		// once to the message list instead of failing the load.
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains("missing.u2"));
		assertThrows(APIError.class, () -> access.loadProject(tmp.getRoot() + "/none.tpj", true, messages::add));
		access.writeMessage("message");
	}

	@Test
	public void modelFindsDecodesAndLoadsResources() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdEntity e = model.New("Class");
		// New makes an entity that has no owner.
		assertNull(e.getOwner());
		e.bind("{00000000-0000-0000-0000-0000000000AA}");
		assertEquals("Class", model.findByGuid("{00000000-0000-0000-0000-0000000000AA}").getMetaClassName());
		// A GUID bound in one model is not found from another model.
		assertNull(access.createModel().findByGuid("{00000000-0000-0000-0000-0000000000AA}"));
		assertThrows(APIError.class, () -> model.New(""));

		String path = savedModel("b.u2");
		ITtdResource resource = model.loadFile(path, false);
		assertEquals("Saved", name(resource.getEntity("Entity", 0)));
		assertEquals(path, model.loadFile(path, true).getValue("FileName", 0));
		// For a file that does not exist, loadFile returns null when urcResource is true and
		// throws when it is false. Loading an already loaded path returns a resource with that
		// path.
		assertNull(model.loadFile(tmp.getRoot() + "/other.u2", true));
		assertThrows(APIError.class, () -> model.loadFile(tmp.getRoot() + "/other.u2", false));
		model.invokeAgent(e, resource, Arrays.asList("x", 1));
	}

	@Test
	public void entityFeaturesAndReferences() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdEntity pkg = model.New("Package");
		ITtdEntity cls = named(pkg, "Class", "Entity", "A");
		cls.setValue("Name", "B", 0);
		// Writing at index 1, one past the last value, appends. Index 3 with only two values
		// throws, and so does reading past the end.
		cls.setValue("Name", "C", 1);
		assertEquals("B", name(cls));
		assertEquals("C", cls.getValue("Name", 1));
		assertThrows(APIError.class, () -> cls.setValue("Name", "D", 3));
		assertThrows(APIError.class, () -> cls.getValue("Name", 2));

		ITtdEntity type = model.New("DataType");
		cls.setEntity("Type", type, 0);
		assertEquals("DataType", cls.getReference("Type", 0).getMetaClassName());
		assertEquals("DataType", cls.getEntity("Type", 0).getMetaClassName());
		// Unlike getValue, getEntity returns null past the end of a feature, and an unknown
		// feature gives an empty list.
		assertNull(cls.getEntity("Type", 1));
		assertTrue(cls.getEntities("None").isEmpty());
		assertEquals(1, pkg.getEntities("Entity").size());
		// getReferingEntities on the target lists the class that points at it through Type.
		assertEquals("B", name(type.getReferingEntities("Type").get(0)));
		assertEquals("Package", cls.getOwner().getMetaClassName());
		assertEquals("Entity", cls.getContainerMetaFeature());
		assertEquals("Model", cls.getModel().getMetaClassName());
		// The descriptive name is the meta-class, a space, then the Name value.
		assertEquals("Class B", cls.getDescriptiveName());
		assertEquals("B", name(pkg.findByName("B")));
		assertNull(pkg.findByName("Z"));

		ITtdEntity expr = model.New("IntegerExpression");
		assertTrue(expr instanceof ITtdExpression);
		assertTrue(expr.isKindOf("Entity") && expr.isKindOf("Expression") && expr.isKindOf("IntegerExpression"));
		// isKindOf follows the meta-class hierarchy Entity, Expression, IntegerExpression and does
		// not match by name prefix, so "Integer" is false.
		assertFalse(expr.isKindOf("Integer"));
		// New returns the narrower interface that fits the meta-class.
		assertTrue(model.New("Diagram") instanceof ITtdPresentationElement);
		assertTrue(model.New("ClassSymbol") instanceof ITtdSymbol);
		assertTrue(model.createResource("r.u2") instanceof ITtdResource);
	}

	@Test
	public void structureEdits() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdEntity pkg = model.New("Package");
		ITtdEntity a = named(pkg, "Class", "Entity", "A");
		ITtdEntity b = named(pkg, "Class", "Entity", "B");
		named(a, "Operation", "Operation", "op");
		// With reuse true, the first Class already in Entity (A) is returned and nothing is
		// created.
		assertEquals("A", name(pkg.create("Class", true, "Entity")));
		assertEquals("Class", a.createInstance().getReference("Type", 0).getMetaClassName());

		ITtdEntity deep = a.clone(true, false);
		ITtdEntity shallow = a.clone(false, true);
		// A clone is placed next to its original: after it when placeBefore is false, before it
		// when true. Starting from [A, B], the deep clone gives [A, A', B] and the shallow clone
		// gives [A'', A, A', B], so the deep clone sits at index 2.
		assertEquals(Arrays.asList("A", "A", "A", "B"), names(pkg.getEntities("Entity")));
		assertEquals(deep.getValue("Name", 0), pkg.getEntity("Entity", 2).getValue("Name", 0));
		assertNotNull(deep.findByName("op"));
		// Only the deep clone copies the owned operation.
		assertNull(shallow.findByName("op"));
		shallow.unlinkFromOwner();
		deep.unlinkFromOwner();
		assertNull(deep.getOwner());

		b.move(a, "Entity", 0);
		// move places b at a's position plus offset, so offset 0 puts it before a and 1 after. [A,
		// B] becomes [B, A], then [A, B] again. Moving next to the unlinked deep clone, which has
		// no owner, throws.
		assertEquals(Arrays.asList("B", "A"), names(pkg.getEntities("Entity")));
		b.move(a, "Entity", 1);
		assertEquals(Arrays.asList("A", "B"), names(pkg.getEntities("Entity")));
		assertThrows(APIError.class, () -> b.move(deep, "Entity", 0));

		ITtdEntity c = model.New("Class");
		c.setValue("Name", "C", 0);
		// c takes a's place in the feature, and a loses its owner.
		a.replace(c);
		assertEquals(Arrays.asList("C", "B"), names(pkg.getEntities("Entity")));
		assertNull(a.getOwner());

		ITtdEntity user = model.New("Usage");
		user.setEntity("Type", b, 0);
		b.delete();
		assertEquals(Arrays.asList("C"), names(pkg.getEntities("Entity")));
		// Deleting b removes it from its owner and clears references to it. After that, any call
		// on b throws.
		assertNull(user.getEntity("Type", 0));
		assertThrows(APIError.class, () -> b.getValue("Name", 0));
		assertThrows(APIError.class, () -> b.create("Class", false, "Entity"));
	}

	private static List<String> names(List<ITtdEntity> entities) throws APIError {
		List<String> result = new ArrayList<>();
		for (ITtdEntity e : entities) {
			result.add(name(e));
		}
		return result;
	}

	@Test
	public void taggedValuesAndStereotypes() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdEntity pkg = model.New("Package");
		ITtdEntity cls = named(pkg, "Class", "Entity", "A");
		assertNull(cls.getTaggedValue("Milestone", false));
		cls.setTaggedValue("Milestone", "Value 1", true);
		cls.setTaggedValue("Owner", "me", false);
		// With addDoubleQuotes the stored value is wrapped in double quotes. Otherwise it is
		// stored as given.
		assertEquals("\"Value 1\"", cls.getTaggedValue("Milestone", false).getValue("Value", 0));
		assertEquals("me", cls.getTaggedValue("Owner", false).getValue("Value", 0));
		// With create true, a missing key gets a new TaggedValue. All three tagged values end up
		// in the TaggedValue feature.
		assertEquals("TaggedValue", cls.getTaggedValue("New", true).getMetaClassName());
		assertEquals(3, cls.getEntities("TaggedValue").size());

		ITtdEntity st = model.New("Stereotype");
		st.setValue("Name", "entity", 0);
		assertEquals("entity", name(pkg.applyStereotype(st, TtdReferenceKind.Reference, null)));
		assertTrue(pkg.hasAppliedStereotype("entity", false));
		assertFalse(cls.hasAppliedStereotype("entity", false));
		// With parents true, the owners are checked too, so cls counts because its package has the
		// stereotype.
		assertTrue(cls.hasAppliedStereotype("entity", true));
		assertFalse(cls.hasAppliedStereotype("other", true));
	}

	@Test
	public void textFormsAndVisits() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdEntity pkg = model.New("Package");
		// The name holds XML special characters so that the encoding round trip is checked.
		ITtdEntity a = named(pkg, "Class", "Entity", "A <&\">");
		ITtdEntity b = named(pkg, "Class", "Entity", "B");
		ITtdEntity outside = model.New("DataType");
		a.setEntity("Super", b, 0);
		a.setEntity("Type", outside, 0);
		b.setEntity("Type", outside, 0);

		String text = pkg.unparse();
		assertEquals(text, pkg.XMLEncode());
		List<ITtdEntity> decoded = access.createModel().XMLDecode(text);
		assertEquals(1, decoded.size());
		ITtdEntity copyA = decoded.get(0).getEntity("Entity", 0);
		assertEquals("A <&\">", name(copyA));
		assertEquals("B", name(copyA.getReference("Super", 0)));
		// Decoding into a fresh model keeps Super, which points at B inside the same text. It
		// drops Type, whose target lies outside that text.
		assertNull(copyA.getReference("Type", 0));
		assertEquals("B", name(model.parse(text, "").get(0).getEntity("Entity", 1)));
		assertThrows(APIError.class, () -> model.XMLDecode("<E m=\"Class\">"));
		// Malformed XML and text that is not XML both throw.
		assertThrows(APIError.class, () -> model.parse("text", ""));

		List<String> visits = new ArrayList<>();
		pkg.metaVisit((e, level) -> visits.add(e.getMetaClassName() + level), true);
		// The root is visited at level 0 and its owned classes in order at level 1. With
		// visitReferences, the DataType referenced by both classes comes once, at level -1.
		assertEquals(Arrays.asList("Package0", "Class1", "Class1", "DataType-1"), visits);
		visits.clear();
		pkg.metaVisit((e, level) -> visits.add(e.getMetaClassName() + level), false);
		assertEquals(Arrays.asList("Package0", "Class1", "Class1"), visits);

		b.bind("{11111111-2222-3333-4444-555555555555}");
		assertEquals("B", name(model.findByGuid("{11111111-2222-3333-4444-555555555555}")));
		ITtdStudioAccess app = TauAccess.getTauAccess().startNewTauApplication();
		b.locate();
		// After locate, the selection of the application started here is b.
		assertEquals("B", name((ITtdEntity) app.getSelection()));
	}

	@Test
	public void expressions() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdExpression expr = (ITtdExpression) model.New("IntegerExpression");
		expr.setEntity("Type", model.New("DataType"), 0);
		assertEquals("DataType", expr.getType().getMetaClassName());
		expr.setValue("Value", "42", 0);
		// The Value text "42" evaluates to 42, and a non-numeric value throws.
		assertEquals(42, expr.evaluateConstantIntegralExpression());
		expr.setValue("Value", "x", 0);
		assertThrows(APIError.class, expr::evaluateConstantIntegralExpression);
		expr.create("Class", false, "Argument");
		// With only a Class under Argument this throws. Once a CharExpression is added, that
		// CharExpression is returned.
		assertThrows(APIError.class, () -> expr.getInstanceChildExpression("Argument"));
		expr.create("CharExpression", false, "Argument");
		assertEquals("CharExpression", expr.getInstanceChildExpression("Argument").getMetaClassName());
	}

	@Test
	public void presentationElementsAndSymbols() throws Throwable {
		ITtdModel model = access.createModel();
		ITtdPresentationElement diagram = (ITtdPresentationElement) model.New("Diagram");
		diagram.setValue("Name", "D", 0);
		File file = new File(tmp.getRoot(), "d.emf");
		diagram.generateEMF(file.getPath(), 10, 20, true, true);
		// The library writes a text file holding the format, the size, the meta-class and the
		// name.
		assertEquals("EMF 10x20 Diagram D", Files.readString(file.toPath()).trim());
		diagram.generateEMFEx(file.getPath(), 30, 40, false, 50);
		assertTrue(Files.readString(file.toPath()).contains("30x40"));
		diagram.generateImage(ImageKind.PNG, file.getPath());
		assertEquals("PNG Diagram D", Files.readString(file.toPath()).trim());
		// Writing to a folder that does not exist throws.
		assertThrows(APIError.class, () -> diagram.generateImage(ImageKind.BMP, tmp.getRoot() + "/no/such.bmp"));

		ITtdSymbol symbol = (ITtdSymbol) diagram.create("ClassSymbol", false, "Symbol");
		symbol.setPosition(1, 2);
		symbol.setSize(3, 4);
		// The position and size are stored as the string values X, Y, Width and Height.
		assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(symbol.getValue("X", 0),
				symbol.getValue("Y", 0), symbol.getValue("Width", 0), symbol.getValue("Height", 0)));
	}

	@Test
	public void applications() throws Throwable {
		ITtdTauAccess tau = TauAccess.getTauAccess();
		int before = tau.getRunningTauApplications().size();
		ITtdStudioAccess first = tau.startNewTauApplication();
		ITtdStudioAccess second = tau.startNewTauApplication();
		assertEquals(before + 2, tau.getRunningTauApplications().size());
		// Applications started one after another get consecutive PIDs.
		assertEquals(Integer.parseInt(first.getApplicationPID()) + 1, Integer.parseInt(second.getApplicationPID()));
		List<ITtdStudioAccess> range = tau.getRunningTauApplicationsInRange(before + 1, 5);
		// A range asking for 5 from index before+1 returns only the one application there.
		// Starting at before+2, which equals the count, throws.
		assertEquals(1, range.size());
		assertEquals(second.getApplicationPID(), range.get(0).getApplicationPID());
		assertThrows(APIError.class, () -> tau.getRunningTauApplicationsInRange(before + 2, 1));
		assertEquals(first.getApplicationPID(), tau.getTauApplicationWithPID(Integer.parseInt(first.getApplicationPID())).getApplicationPID());
		assertNull(tau.getTauApplicationWithPID(-1));
		second.setProperty("Host", "localhost");
		second.setProperty("Port", "4000");
		// An application is found at a network location by its Host and Port properties.
		assertEquals(second.getApplicationPID(), tau.getTauApplicationAtNetworkLocation("localhost", 4000).getApplicationPID());
		assertNull(tau.getTauApplicationAtNetworkLocation("localhost", 4001));
	}

	@Test
	public void studioSession() throws Throwable {
		ITtdStudioAccess app = TauAccess.getTauAccess().startNewTauApplication();
		// Reading a property that was never set throws.
		assertThrows(APIError.class, () -> app.getProperty("Color"));
		app.setProperty("Color", "blue");
		assertEquals("blue", app.getProperty("Color"));
		app.executeNamedCommand("Save All");
		// The script's output comes back with its trailing newline, and a Tcl error throws.
		assertEquals("42\n", app.interpretTclScript("puts [expr {6 * 7}]"));
		assertThrows(APIError.class, () -> app.interpretTclScript("error failed"));

		assertNull(app.getWorkspace());
		// With no workspace open, opening a project throws, as does opening a workspace that was
		// never created.
		assertThrows(APIError.class, () -> app.openProject("/w/p.tpj"));
		assertThrows(APIError.class, () -> app.openWorkspace("/w"));
		ITtdWorkspace ws = app.newWorkspace("/w");
		app.newWorkspace("/v");
		// Opening /w again makes it the active workspace, after /v was created.
		assertEquals("/w", app.openWorkspace("/w").getPath());
		assertEquals("/w", app.getWorkspace().getPath());
		ITtdProject project = app.openProject("/w/p.tpj");
		// The project name is the file name without .tpj. The first project opened becomes the
		// active one.
		assertEquals("p", project.getName());
		assertEquals("/w/p.tpj", project.getPath());
		assertTrue(project.getModel() instanceof ITtdModel);
		assertEquals("p", ws.getActiveProject().getName());
		app.openProject("/w/q.tpj");
		// After q is opened, p is made active again through getProject by name. An unknown name
		// gives null.
		ws.setActiveProject(ws.getProject("p"));
		assertEquals("p", ws.getActiveProject().getName());
		assertNull(ws.getProject("r"));

		assertNotNull(app.getApplicationName());
		// The version matches the plug-in's default TAU version, and the user name comes from
		// user.name.
		assertEquals("4.3", app.getApplicationVersion());
		assertEquals(System.getProperty("user.name"), app.getApplicationUserName());
		app.showApplication();
	}

	@Test
	public void versionInfo() {
		IVersionInfo info = VersionInfo.getVersionInfo();
		assertEquals("4.3", info.getVersionString());
		assertEquals("Core", info.getConfiguration());
		assertEquals("UTF-8", info.getCharacterEncoding());
		assertNotNull(info.getProductName());
		assertNotNull(info.getRegistryCompanyName());
	}

	@Test
	public void apiErrorReachesTheCaller() throws Throwable {
		ITtdEntity e = access.createModel().New("Class");
		try {
			e.getValue("Name", 0);
			fail();
		} catch (APIError error) {
			// A Class made by New has no Name value, so the library's message for index 0 reaches
			// the caller unchanged.
			assertEquals("Class has no value 0 of Name", error.getMessage());
		}
	}
}
