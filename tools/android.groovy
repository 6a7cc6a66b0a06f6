// Run by gmavenplus at generate-sources (see pom.xml). Maven puts no AAR on a class path and has
// no aapt, so this unpacks each AAR into target/aar, puts its classes on the class path, makes R
// and target/resources.ap_ with Debian's aapt, and tells Robolectric where the app's manifest and
// resources are.
def target = new File(project.build.directory)
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
def generated = new File(target, 'generated-sources/r')
def unzip = { File zip, File dest ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def out = new File(dest, e.name)
            if (!out.exists()) {
                out.parentFile.mkdirs()
                out.withOutputStream { it << z.getInputStream(e) }
            }
        }
    }
}
def resDirs = [new File(project.basedir, 'src/main/res')]
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    unzip(a.file, dir)
    def classes = a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory
    if (new File(dir, 'classes.jar').exists()) unzip(new File(dir, 'classes.jar'), new File(classes))
    def res = new File(dir, 'res')
    if (a.scope != 'test' && res.list()) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

generated.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', generated.path, '-F', apk.path, '--extra-packages', packages.join(':')]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(project.basedir, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed: ' + err)

project.addCompileSourceRoot(generated.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n"
